package com.branoro.widget.sketchpad.utils;

// CORE-SHELL
public class DrawDataUtils {
}
