/*
 * Kinds of sketch command: add, translate and scale.
 */
package com.drarezo.web.camera.widget.sketchpad.type;

public enum SketchCommandType {
    COMMAND_ADD,
    COMMAND_TRANSLATE,
    COMMAND_SCALE
}
