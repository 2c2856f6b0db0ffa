/*
 * Extends ResponseListener with a callback that receives progress snapshots, keyed by processId,
 * id and taskName.
 */
package com.framework.lib.net.progress;

import com.framework.lib.net.ResponseListener;

public interface ProgressResponseListener extends ResponseListener {
    void onResponseProgress(int processId, int id, String taskName, ProgressInfo entity);
}
