package com.branoro.im.sdk.events;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.IMMessage;

/**
 * A transfer failed. A local error carries a string resource id as its code and that string as
 * its description; a remote error carries the file server's error code.
 */
public class FileErrorEvent extends FileEvent {
    private final int code;
    private final String des;

    private FileErrorEvent(String taskId, IMMessage message, int code, String des) {
        super(taskId, null, message);
        this.code = code;
        this.des = des;
    }

    public int getCode() {
        return code;
    }

    public String getDes() {
        return des;
    }

    public static class Builder {
        private String taskId;

        public Builder taskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public FileErrorEvent buildLocalError(int resId, IMMessage message) {
            return buildLocalError(resId, message, taskId);
        }

        public FileErrorEvent buildLocalError(int resId, IMMessage message, String taskId) {
            String des = MIMClient.getContext() != null ? MIMClient.getContext().getString(resId) : String.valueOf(resId);
            return new FileErrorEvent(taskId, message, resId, des);
        }

        public FileErrorEvent buildRemoteError(int code, IMMessage message) {
            return new FileErrorEvent(taskId, message, code, "file server error " + code);
        }

        /**
         * The file server's own code, for the task set with taskId.
         */
        public FileErrorEvent buildAutoError(int code, IMMessage message) {
            return buildRemoteError(code, message);
        }
    }
}

