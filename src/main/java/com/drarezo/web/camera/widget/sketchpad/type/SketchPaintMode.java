/*
 * Drawing tools for a sketch canvas: freehand path, line, rectangle, circle, shear and eraser.
 */
package com.drarezo.web.camera.widget.sketchpad.type;

public enum SketchPaintMode {
    /**
     * 路径
     */
    MODE_PATH,
    /**
     * 线
     */
    MODE_LINE,
    /**
     * 长方形
     */
    MODE_RECTANGLE,
    /**
     * 圆形
     */
    MODE_CIRCLE,
    /**
     * 剪切
     */
    MODE_SHEAR,
    /**
     * 橡皮
     */
    MODE_ERASER
}
