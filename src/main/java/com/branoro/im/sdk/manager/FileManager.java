package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;

import java.io.FileNotFoundException;
import java.sql.SQLException;

/**
 * File, image and voice uploads and downloads over the file socket.
 */
public interface FileManager {
    void sendFileReq(String toID, String filePath, IMFile.FileType transMode, IMMessage tag) throws FileNotFoundException, SQLException;

    void sendFileReq(String toID, String filePath, IMFile.FileType transMode, int needThum, IMMessage tag) throws FileNotFoundException, SQLException;

    void downloadThum(IMMessage tag, String orgTaskId);

    void downloadFile(IMMessage tag, String orgTaskId);

    FileStateInfo fetchFileInfoByTaskId(String taskId);

    void pause(String taskId, IMMessage tag);

    void resume(String taskId, IMMessage tag);

    void clearFileCache();
}
