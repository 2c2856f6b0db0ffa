package com.branoro.widget.sketchpad;

// CORE-SHELL
public class DrawView {
}
