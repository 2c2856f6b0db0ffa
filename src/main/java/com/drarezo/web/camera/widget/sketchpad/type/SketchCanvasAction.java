/*
 * Canvas-level actions a drawing view can be told to perform: normal drawing, undo, redo and
 * reset.
 */
package com.drarezo.web.camera.widget.sketchpad.type;

public enum SketchCanvasAction {
    /**
     * 普通
     */
    CANVAS_NORMAL,
    /**
     * 撤销
     */
    CANVAS_UNDO,
    /**
     * 重做
     */
    CANVAS_REDO,
    /**
     * 重置
     */
    CANVAS_RESET
}
