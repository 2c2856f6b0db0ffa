package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;

/**
 * A file transfer event: the task, its stored state and the message waiting on it.
 */
public class FileEvent {
    protected String taskId;
    protected FileStateInfo fileStateInfo;
    protected IMMessage message;

    public FileEvent(String taskId, FileStateInfo fileStateInfo, IMMessage message) {
        this.taskId = taskId;
        this.fileStateInfo = fileStateInfo;
        this.message = message;
    }

    public String getTaskId() {
        return taskId;
    }

    public FileStateInfo getFileStateInfo() {
        return fileStateInfo;
    }

    public IMMessage getMessage() {
        return message;
    }
}
