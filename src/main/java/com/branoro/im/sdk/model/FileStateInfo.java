package com.branoro.im.sdk.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;

/**
 * The stored state of one file transfer, in table FileStateInfo. offset is where the last chunk
 * started and dataSize its length, so offset + dataSize bytes have gone through. lastSq is the
 * sequence number of an upload request waiting for its answer, -1 when none waits.
 */
@DatabaseTable(tableName = "FileStateInfo")
public class FileStateInfo implements Serializable {

    public enum TRANS_STATE {
        PREPARATION, TRANSING, PAUSE, RESUME, DONE, CANCEL, ERROR
    }

    public enum TRANS_TYPE {
        UPLOAD, DOWNLOAD
    }

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(index = true)
    private String taskId;
    @DatabaseField
    private String relate_task_id;
    @DatabaseField
    private int lastSq = -1;
    @DatabaseField
    private String filePath;
    @DatabaseField
    private String fileName;
    @DatabaseField
    private long fileSize;
    @DatabaseField
    private String md5;
    @DatabaseField
    private int typeMode;
    @DatabaseField
    private int needThum;
    @DatabaseField
    private TRANS_TYPE transType;
    @DatabaseField
    private TRANS_STATE transState = TRANS_STATE.PREPARATION;
    @DatabaseField
    private long offset;
    @DatabaseField
    private int dataSize;
    @DatabaseField
    private String fromUserId;
    @DatabaseField
    private String toUserId;
    @DatabaseField
    private int error_code;

    public int getId() {
        return id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getRelate_task_id() {
        return relate_task_id;
    }

    public void setRelate_task_id(String relate_task_id) {
        this.relate_task_id = relate_task_id;
    }

    public int getLastSq() {
        return lastSq;
    }

    public void setLastSq(int lastSq) {
        this.lastSq = lastSq;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getTypeMode() {
        return typeMode;
    }

    public void setTypeMode(int typeMode) {
        this.typeMode = typeMode;
    }

    public IMFile.FileType getFileType() {
        return IMFile.FileType.forNumber(typeMode);
    }

    public int getNeedThum() {
        return needThum;
    }

    public void setNeedThum(int needThum) {
        this.needThum = needThum;
    }

    public TRANS_TYPE getTransType() {
        return transType;
    }

    public void setTransType(TRANS_TYPE transType) {
        this.transType = transType;
    }

    public TRANS_STATE getTransState() {
        return transState;
    }

    public void setTransState(TRANS_STATE transState) {
        this.transState = transState;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    /**
     * Share of the file gone through, 0 to 1.
     */
    public float getProcessF() {
        if (transState == TRANS_STATE.DONE) {
            return 1f;
        }
        return fileSize <= 0 ? 0f : Math.min(1f, (offset + dataSize) / (float) fileSize);
    }

    /**
     * Share of the file gone through, in percent ("42%").
     */
    public String getProcess() {
        return (int) (getProcessF() * 100) + "%";
    }

    /**
     * The transfer is done and the whole file is on disk under its final name.
     */
    public boolean isOk() {
        if (TextUtils.isEmpty(filePath) || filePath.endsWith(".download")) {
            return false;
        }
        File file = new File(filePath);
        return file.isFile() && file.length() == fileSize;
    }
}
