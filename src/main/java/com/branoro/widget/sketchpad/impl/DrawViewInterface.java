/*
 * Operations a drawing view offers: undo, redo, reset, and save by name and extension.
 */
package com.branoro.widget.sketchpad.impl;

public interface DrawViewInterface
{
	void undo();
	void redo();
	void reset();
	String save(String fileName, String extension);
}
