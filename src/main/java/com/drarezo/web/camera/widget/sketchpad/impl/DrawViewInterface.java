package com.drarezo.web.camera.widget.sketchpad.impl;

/**
 * Operations a sketch view offers: reset, save to a file, undo and redo.
 */
public interface DrawViewInterface {

    /**
     * 重置
     */
    void reset();

    /**
     * 保存图片到指定路径
     *
     * @param filePath
     * @param fileName
     * @return 图片保存地址
     */
    String save(String filePath, String fileName);

    /**
     * 撤销
     */
    void undo();

    /**
     * 重做
     */
    void redo();

}
