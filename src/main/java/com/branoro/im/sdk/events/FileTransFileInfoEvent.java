package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;

/**
 * A transfer started: name and size are known.
 */
public class FileTransFileInfoEvent extends FileEvent {
    public FileTransFileInfoEvent(String taskId, FileStateInfo fileStateInfo, IMMessage message) {
        super(taskId, fileStateInfo, message);
    }
}
