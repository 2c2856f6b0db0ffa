/*
 * Four canvas actions: normal, undo, redo and reset.
 */
package com.branoro.widget.sketchpad.type;

public enum SketchCanvasAction
{
	CANVAS_NORMAL, CANVAS_UNDO, CANVAS_REDO, CANVAS_RESET
}
