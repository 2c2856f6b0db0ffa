package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;

/**
 * A transfer was paused.
 */
public class FilePauseEvent extends FileEvent {
    public FilePauseEvent(String taskId, FileStateInfo fileStateInfo, IMMessage message) {
        super(taskId, fileStateInfo, message);
    }
}
