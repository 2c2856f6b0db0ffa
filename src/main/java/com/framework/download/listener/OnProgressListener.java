/*
 * Single-method callback that receives a Progress value on each update.
 */
package com.framework.download.listener;

import com.framework.download.Progress;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
