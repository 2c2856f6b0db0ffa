/*
 * Three command kinds: add, translate and scale.
 */
package com.branoro.widget.sketchpad.type;

public enum SketchCommandType
{
	COMMAND_ADD, COMMAND_TRANSLATE, COMMAND_SCALE
}
