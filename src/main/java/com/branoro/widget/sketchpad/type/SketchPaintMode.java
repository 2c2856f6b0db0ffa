/*
 * Six paint modes: path, line, rectangle, circle, shear and eraser.
 */
package com.branoro.widget.sketchpad.type;

public enum SketchPaintMode
{
	MODE_PATH, MODE_LINE, MODE_RECTANGLE, MODE_CIRCLE, MODE_SHEAR, MODE_ERASER
}
