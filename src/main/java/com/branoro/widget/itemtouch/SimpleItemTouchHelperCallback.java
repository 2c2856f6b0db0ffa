package com.branoro.widget.itemtouch;

// CORE-SHELL
public class SimpleItemTouchHelperCallback {
}
