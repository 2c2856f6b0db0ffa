package com.branoro.widget.sketchpad.state;

// CORE-SHELL
public class PathState {
}
