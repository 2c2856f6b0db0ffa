package com.framework.lib.popup.model;

/**
 * How a popup's gravity is read when it is shown at an anchor: RELATIVE_TO_ANCHOR places it
 * beside the anchor on that side (BOTTOM: below it); ALIGN_TO_ANCHOR_SIDE lines its own side up
 * with the anchor's same side (TOP: its top at the anchor's top).
 */
public enum GravityMode {
    RELATIVE_TO_ANCHOR,
    ALIGN_TO_ANCHOR_SIDE
}
