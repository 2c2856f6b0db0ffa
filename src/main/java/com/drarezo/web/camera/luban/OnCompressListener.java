/*
 * Callbacks for one compression run: start, success with the output file, or failure.
 */
package com.drarezo.web.camera.luban;

import java.io.File;

public interface OnCompressListener {

    /**
     * 压缩开始
     */
    void onStart();

    /**
     * 压缩成功
     */
    void onSuccess(File file);

    /**
     * 压缩失败
     */
    void onError(Throwable e);
}
