package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;

/**
 * A chunk went through: the state holds the offset reached.
 */
public class FileTransProcessEvent extends FileEvent {
    public FileTransProcessEvent(String taskId, FileStateInfo fileStateInfo, IMMessage message) {
        super(taskId, fileStateInfo, message);
    }
}
