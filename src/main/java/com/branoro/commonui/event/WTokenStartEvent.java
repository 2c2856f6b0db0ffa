package com.branoro.commonui.event;

/** An H5 page asks for the wallet token; a WTokenEvent answers. */
public class WTokenStartEvent {
}
