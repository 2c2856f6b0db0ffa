package com.branoro.im.sdk.model;

import com.branoro.im.sdk.MIMClient;

import org.json.JSONException;
import org.json.JSONObject;

import okio.ByteString;

/**
 * The messages of the file socket. Each goes as one JSON frame {"cmd":..,"sq":..,"data":..}; a
 * chunk's bytes go base64-encoded in fileData.
 */
public class IMFile {

    public static final String CMD_SEND_FILE_REQ = "sendFileReq";
    public static final String CMD_SEND_FILE_RSP = "sendFileRsp";
    public static final String CMD_RECEIVE_FILE_REQ = "receiveFileReq";
    public static final String CMD_RECEIVE_FILE_RSP = "receiveFileRsp";
    public static final String CMD_PULL_DATA_REQ = "pullDataReq";
    public static final String CMD_PULL_DATA_RSP = "pullDataRsp";
    public static final String CMD_FILE_STATE = "fileState";

    private IMFile() {
    }

    /**
     * An online file goes straight to a user who is online; an offline one is kept by the server.
     */
    public enum FileType {
        FILE_TYPE_ONLINE(1),
        FILE_TYPE_OFFLINE(2);

        private final int number;

        FileType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static FileType forNumber(int number) {
            return number == 1 ? FILE_TYPE_ONLINE : FILE_TYPE_OFFLINE;
        }
    }

    public enum ClientFileState {
        CLIENT_FILE_DONE(1),
        CLIENT_FILE_CANCEL(2),
        CLIENT_FILE_PAUSE(3),
        CLIENT_FILE_RESUME(4),
        CLIENT_FILE_ERROR(5);

        private final int number;

        ClientFileState(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static ClientFileState forNumber(int number) {
            for (ClientFileState state : values()) {
                if (state.number == number) {
                    return state;
                }
            }
            return CLIENT_FILE_ERROR;
        }
    }

    /**
     * Asks to upload a file; fileAction 1 asks the server for a thumbnail as well.
     */
    public static class IMSendFileReq {
        private final String toUserId;
        private final String fileName;
        private final long fileSize;
        private final String fileMd5;
        private final FileType transMode;
        private final int fileAction;

        public IMSendFileReq(String toUserId, String fileName, long fileSize, String fileMd5, FileType transMode, int fileAction) {
            this.toUserId = toUserId;
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.fileMd5 = fileMd5;
            this.transMode = transMode;
            this.fileAction = fileAction;
        }

        public String getToUserId() {
            return toUserId;
        }

        public String getFileName() {
            return fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getFileMd5() {
            return fileMd5;
        }

        public FileType getTransMode() {
            return transMode;
        }

        public int getFileAction() {
            return fileAction;
        }

        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("fromUserId", MIMClient.getUsername()).put("toUserId", toUserId)
                    .put("fileName", fileName).put("fileSize", fileSize)
                    .put("fileMd5", fileMd5).put("transMode", transMode.getNumber()).put("fileAction", fileAction);
        }
    }

    /**
     * The server took an upload: the task id it is known by from now on.
     */
    public static class IMSendFileRsp {
        private final String taskId;
        private final String fromUserId;
        private final String fileName;
        private final long fileSize;
        private final int errorCode;

        public IMSendFileRsp(JSONObject json) {
            taskId = json.optString("taskId");
            fromUserId = json.optString("fromUserId");
            fileName = json.optString("fileName");
            fileSize = json.optLong("fileSize");
            errorCode = json.optInt("errorCode");
        }

        public String getTaskId() {
            return taskId;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public String getFileName() {
            return fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * The server's answer to a download request; relateTaskId links a file and its thumbnail.
     */
    public static class IMReceiveFileRsp {
        private final String taskId;
        private final String relateTaskId;
        private final String fromUserId;
        private final String fileName;
        private final long fileSize;
        private final FileType transMode;
        private final int errorCode;

        public IMReceiveFileRsp(JSONObject json) {
            taskId = json.optString("taskId");
            relateTaskId = json.optString("relateTaskId");
            fromUserId = json.optString("fromUserId");
            fileName = json.optString("fileName");
            fileSize = json.optLong("fileSize");
            transMode = FileType.forNumber(json.optInt("transMode", 2));
            errorCode = json.optInt("errorCode");
        }

        public String getTaskId() {
            return taskId;
        }

        public String getRelateTaskId() {
            return relateTaskId;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public String getFileName() {
            return fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public FileType getTransMode() {
            return transMode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Asks the other side for the bytes of a task from offset on, at most dataSize of them.
     */
    public static class IMFilePullDataReq {
        private final String taskId;
        private final int offset;
        private final int dataSize;

        public IMFilePullDataReq(String taskId, int offset, int dataSize) {
            this.taskId = taskId;
            this.offset = offset;
            this.dataSize = dataSize;
        }

        public IMFilePullDataReq(JSONObject json) {
            this(json.optString("taskId"), json.optInt("offset"), json.optInt("dataSize"));
        }

        public String getTaskId() {
            return taskId;
        }

        public int getOffset() {
            return offset;
        }

        public int getDataSize() {
            return dataSize;
        }

        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("taskId", taskId).put("offset", offset).put("dataSize", dataSize);
        }
    }

    /**
     * One chunk of a task's bytes, starting at offset.
     */
    public static class IMFilePullDataRsp {
        private final String taskId;
        private final int offset;
        private final ByteString fileData;

        public IMFilePullDataRsp(String taskId, int offset, ByteString fileData) {
            this.taskId = taskId;
            this.offset = offset;
            this.fileData = fileData;
        }

        public IMFilePullDataRsp(JSONObject json) {
            this(json.optString("taskId"), json.optInt("offset"), ByteString.decodeBase64(json.optString("fileData")));
        }

        public String getTaskId() {
            return taskId;
        }

        public int getOffset() {
            return offset;
        }

        public ByteString getFileData() {
            return fileData;
        }

        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("taskId", taskId).put("offset", offset).put("fileData", fileData.base64());
        }
    }

    /**
     * A task's state changed: done, paused, cancelled, or failed with errorCode.
     */
    public static class IMFileState {
        private final String taskId;
        private final ClientFileState state;
        private final int errorCode;

        public IMFileState(String taskId, ClientFileState state, int errorCode) {
            this.taskId = taskId;
            this.state = state;
            this.errorCode = errorCode;
        }

        public IMFileState(JSONObject json) {
            this(json.optString("taskId"), ClientFileState.forNumber(json.optInt("state")), json.optInt("errorCode"));
        }

        public String getTaskId() {
            return taskId;
        }

        public ClientFileState getState() {
            return state;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("taskId", taskId).put("state", state.getNumber()).put("errorCode", errorCode);
        }
    }
}
