package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;

/**
 * A transfer finished. A thumbnail is stored under the download folder's "thums" folder.
 */
public class FileTransDoneEvent extends FileEvent {
    private IMFile.IMFileState imFileState;

    public FileTransDoneEvent(String taskId, FileStateInfo fileStateInfo, IMMessage message) {
        super(taskId, fileStateInfo, message);
    }

    public boolean isThum() {
        return fileStateInfo != null && fileStateInfo.getFilePath() != null && fileStateInfo.getFilePath().contains("/thums/");
    }

    public IMFile.IMFileState getImFileState() {
        return imFileState;
    }

    public void setImFileState(IMFile.IMFileState imFileState) {
        this.imFileState = imFileState;
    }
}
