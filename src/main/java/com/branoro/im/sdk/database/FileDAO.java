/*
 * Static helpers that store the progress of file transfers as FileStateInfo rows through an
 * ORMLite Dao, which is fetched anew from IMSQLiteOpenHelper on every call. An upload row is
 * created by saveUploadFileState and is found by its request sequence in lastSq. When the send
 * response arrives, the row gets its taskId and lastSq is reset to -1. After that, pull-data
 * requests and state messages find the row by taskId. A download row is created by
 * createDownloadFile or updateRecFileState with a path ending in ".download". Pull-data responses
 * record the offset, and the done state strips that suffix from the file on disk. Most mutating
 * methods are static synchronized, so they share the class lock. Most lookups use queryForFirst,
 * so only the first row with a given taskId is ever read or changed.
 */
package com.branoro.im.sdk.database;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;

import java.io.File;
import java.sql.SQLException;

public class FileDAO {

    /**
     * 根据taskId获取文件信息
     */
    public static FileStateInfo getFileStateByTaskId(String taskId) throws SQLException {
        // Returns null when no row has this taskId.
        Dao<FileStateInfo, Integer> dao = getDAO();
        QueryBuilder<FileStateInfo, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("taskId", taskId);
        return queryBuilder.queryForFirst();
    }

    /**
     * 插入上传消息
     */
    public static boolean saveUploadFileState(int sq, String filePath, IMFile.IMSendFileReq req) throws SQLException {
        // The row has no taskId yet; lastSq is what links it to the server response that will
        // carry one.
        Dao<FileStateInfo, Integer> dao = getDAO();
        FileStateInfo info = new FileStateInfo();
        info.setLastSq(sq);
        info.setFilePath(filePath);
        info.setTypeMode(req.getTransMode().getNumber());
        info.setMd5(req.getFileMd5());
        info.setFileSize(req.getFileSize());
        info.setNeedThum(req.getFileAction());
        info.setTransType(FileStateInfo.TRANS_TYPE.UPLOAD);
        // True only when the insert reports exactly one row created.
        return dao.create(info) == 1;
    }

    /**
     * 根据请求sq获取文件上传信息
     */
    public static FileStateInfo getUploadFileStateBySq(int sq) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getDAO();
        QueryBuilder<FileStateInfo, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("lastSq", sq);
        return queryBuilder.queryForFirst();
    }

    /**
     * 通过filePath获取上传文件信息
     */
    public static FileStateInfo getUploadingFileByFilePath(String filePath) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getDAO();
        // Takes the current size from disk, so a row matches only if the file at that path still
        // has the size recorded when it was saved.
        long filesize=FileUtil.getFileSize(filePath);
        QueryBuilder<FileStateInfo, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("filePath", filePath).and().eq("fileSize", filesize);
        return queryBuilder.queryForFirst();
    }

    public static FileStateInfo getDownloadFileStateByRelTaskId(String relTaskId) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getDAO();
        QueryBuilder<FileStateInfo, Integer> queryBuilder = dao.queryBuilder();
        Where<FileStateInfo, Integer> where = queryBuilder.where();
        where.eq("relate_task_id", relTaskId).and().eq("transType", FileStateInfo.TRANS_TYPE.DOWNLOAD);
        return queryBuilder.queryForFirst();
    }

    /**
     * Binds the server-assigned taskId to the upload row that was found by sq. A null row fails
     * fast with an unchecked exception instead of an SQLException.
     */
    public static synchronized boolean updateUploadFileState(
            int sq, IMFile.IMSendFileRsp rsp, FileStateInfo queryForUpload) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getDAO();
        if (queryForUpload == null) {
            throw new RuntimeException("upload task not found in db!sq:"+sq);
        }

        // Deletes any other row already holding this taskId, so later lookups by taskId, which
        // read only the first match, reach this row.
        FileStateInfo find = getFileStateByTaskId(rsp.getTaskId());
        if (find != null) {
            getDAO().delete(find);
        }
        queryForUpload.setTaskId(rsp.getTaskId());
        queryForUpload.setFromUserId(rsp.getFromUserId());
        queryForUpload.setFileName(rsp.getFileName());
        queryForUpload.setFileSize(rsp.getFileSize());
        // Marks the request sequence as consumed, so getUploadFileStateBySq no longer matches it.
        queryForUpload.setLastSq(-1);
        return dao.update(queryForUpload) == 1;
    }

    /**
     * Records the chunk position the server asked for. An unknown taskId raises an unchecked
     * exception.
     */
    public static synchronized boolean updateUploadFileState(IMFile.IMFilePullDataReq req) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getDAO();
        QueryBuilder<FileStateInfo, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("taskId", req.getTaskId());
        FileStateInfo fileUpload = queryBuilder.queryForFirst();
        if (fileUpload == null) {
            throw new RuntimeException("upload task not found in db!taskId:"+req.getTaskId());
        }
        fileUpload.setLastSq(-1);
        fileUpload.setOffset(req.getOffset());
        fileUpload.setDataSize(req.getDataSize());
        fileUpload.setTransState(FileStateInfo.TRANS_STATE.TRANSING);
        return dao.update(fileUpload) == 1;
    }

    public static synchronized boolean updateUploadFileState(IMFile.IMFileState req) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getDAO();
        String taskId = req.getTaskId();
        QueryBuilder<FileStateInfo, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("taskId", taskId);
        FileStateInfo info = queryBuilder.queryForFirst();
        switch (req.getState()) {
            case CLIENT_FILE_DONE:
                info.setTransState(FileStateInfo.TRANS_STATE.DONE);
                break;
            case CLIENT_FILE_CANCEL:
                info.setTransState(FileStateInfo.TRANS_STATE.CANCEL);
                break;
            case CLIENT_FILE_PAUSE:
                info.setTransState(FileStateInfo.TRANS_STATE.PAUSE);
                break;
            case CLIENT_FILE_RESUME:
                info.setTransState(FileStateInfo.TRANS_STATE.RESUME);
                break;
            default:
                // Any other state is treated as a failure: updateFileError zeroes the progress,
                // deletes the local file and marks the row ERROR.
                return updateFileError(taskId);
        }
        return dao.update(info) == 1;
    }

    public static synchronized boolean updateReceiveFileState(String taskId, IMFile.ClientFileState state) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getDAO();
        QueryBuilder<FileStateInfo, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("taskId", taskId);
        FileStateInfo info = queryBuilder.queryForFirst();
        switch (state) {
            case CLIENT_FILE_DONE:

                // Downloads are written to a path with a ".download" suffix until they are
                // complete. Example: "/d/a.jpg.download" is moved to "/d/a.jpg". The cut is made
                // at the first occurrence of the suffix. A path without the suffix is left as it
                // is, and the state is not set to DONE here.
                if (info.getFilePath().contains(".download")) {
                    try {
                        String np = info.getFilePath().substring(0, info.getFilePath().indexOf(".download"));
                        FileUtil.moveFile(info.getFilePath(), np);
                        info.setFilePath(np);
                        info.setTransState(FileStateInfo.TRANS_STATE.DONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return updateFileError(taskId);
                    }
                }

                // Whatever the branch above did, a row that FileStateInfo.isOk rejects ends in
                // ERROR.
                if (!info.isOk()) {
                    info.setTransState(FileStateInfo.TRANS_STATE.ERROR);
                }

                break;
            case CLIENT_FILE_CANCEL:
                info.setTransState(FileStateInfo.TRANS_STATE.CANCEL);
                break;
            case CLIENT_FILE_PAUSE:
                info.setTransState(FileStateInfo.TRANS_STATE.PAUSE);
                break;
            case CLIENT_FILE_RESUME:
                info.setTransState(FileStateInfo.TRANS_STATE.RESUME);
                break;
            default:
                return updateFileError(taskId);
        }
        return dao.update(info) == 1;
    }

    /**
     * Returns 1 when a new PREPARATION row is inserted. Returns 0 when a row for the taskId
     * already exists; that row is left unchanged, even if the size or name differ.
     */
    public static int createDownloadFile(String taskId, long size, String fileName, boolean isOnline) throws SQLException {

        Dao<FileStateInfo, Integer> dao = getDAO();

        FileStateInfo downloadFile = null;
        downloadFile = getFileStateByTaskId(taskId);
        int i = 0;
        if (downloadFile == null) {
            downloadFile = new FileStateInfo();
            downloadFile.setTaskId(taskId);
            downloadFile.setTransType(FileStateInfo.TRANS_TYPE.DOWNLOAD);
            downloadFile.setTransState(FileStateInfo.TRANS_STATE.PREPARATION);
            downloadFile.setFileSize(size);
            downloadFile.setTypeMode(isOnline ? 1 : 2);//1:online 2:offline
            downloadFile.setFileName(fileName);
            i = dao.create(downloadFile);
        }

        return i;
    }

    /**
     * 保存文件接收的文件信息
     */
    public static synchronized int updateRecFileState(IMFile.IMReceiveFileRsp rsp, String dir,
                                                      boolean needThum) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getDAO();

        String reFileName = rsp.getFileName();
        long fileSize = rsp.getFileSize();

        FileStateInfo recStatus = null;
        recStatus = getFileStateByTaskId(rsp.getTaskId());
        if (recStatus == null) {
            recStatus = new FileStateInfo();
        }

        recStatus.setTaskId(rsp.getTaskId());
        recStatus.setFromUserId(rsp.getFromUserId());
        recStatus.setTypeMode(rsp.getTransMode().getNumber());
        recStatus.setTransType(FileStateInfo.TRANS_TYPE.DOWNLOAD);
        recStatus.setFileSize(fileSize);

        if (TextUtils.isEmpty(recStatus.getFilePath()) || !new File(recStatus.getFilePath()).exists()) {
            recStatus.setTransState(FileStateInfo.TRANS_STATE.PREPARATION);

            if (!needThum) {
                // baseName drops any directory part of the sender's name, so for example "x/y.png"
                // becomes "y.png" before FileUtil picks a local name in dir.
                reFileName = FileUtil.getDownloadFileName(dir, baseName(reFileName));
                File recFile = new File(dir + "/" + reFileName + ".download");

                recStatus.setFileName(reFileName);//使用保存到本地的文件名
                recStatus.setFilePath(recFile.getAbsolutePath());
            } else {
                // A thumbnail is named after the taskId and kept under dir/thums, so it never
                // clashes with the full file's name.
                reFileName = baseName(rsp.getTaskId());
                recStatus.setFileName(reFileName);

                File recFile = new File(dir + "/thums/" + reFileName + ".download");
                recStatus.setFilePath(recFile.getAbsolutePath());
            }
        }

        recStatus.setRelate_task_id(rsp.getRelateTaskId());

        // Inserts a new row, or updates the existing one by its id.
        dao.createOrUpdate(recStatus);

        return 1;
    }

    public static synchronized boolean updateRecFileState(IMFile.IMFilePullDataRsp rspp) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getDAO();
        FileStateInfo recStatus = null;
        QueryBuilder<FileStateInfo, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("taskId", rspp.getTaskId());
        recStatus = queryBuilder.queryForFirst();
        recStatus.setOffset(rspp.getOffset());
        // Stores the byte length of the chunk that was just received, not the size of the whole
        // file.
        recStatus.setDataSize(rspp.getFileData().size());
        recStatus.setTransState(FileStateInfo.TRANS_STATE.TRANSING);
        int i = dao.update(recStatus);
        MLog.d("recFile:"+i);

        return i == 1;
    }

    /**
     * Passes null through. Otherwise it keeps only the last path element, for example "a/b/c.txt"
     * gives "c.txt".
     */
    private static String baseName(String name) {
        return name == null ? null : new File(name).getName();
    }

    private static Dao<FileStateInfo, Integer> getDAO() throws SQLException {
        return IMSQLiteOpenHelper.getHelper().getDao(FileStateInfo.class);
    }

    /**
     * An empty or null taskId returns false without touching the database.
     */
    public static synchronized boolean updateFilePause(String taskId) throws SQLException {
        if (!TextUtils.isEmpty(taskId)) {
            Dao<FileStateInfo, Integer> dao = getDAO();
            FileStateInfo fileSend = null;
            QueryBuilder<FileStateInfo, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("taskId", taskId);
            fileSend = queryBuilder.queryForFirst();
            fileSend.setTransState(FileStateInfo.TRANS_STATE.PAUSE);
            int i = dao.update(fileSend);
            MLog.d("pause:"+i);

            return i == 1;
        } else {
            return false;
        }
    }

    /**
     * Resetting offset and dataSize to 0 and deleting the partial file means any later transfer of
     * this task starts from the beginning.
     */
    public static synchronized boolean updateFileError(String taskId) throws SQLException {
        if (!TextUtils.isEmpty(taskId)) {
            Dao<FileStateInfo, Integer> dao = getDAO();
            FileStateInfo fileSend = null;
            QueryBuilder<FileStateInfo, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("taskId", taskId);
            fileSend = queryBuilder.queryForFirst();

            fileSend.setDataSize(0);
            fileSend.setOffset(0);
            FileUtil.deleteFile(fileSend.getFilePath());
            fileSend.setTransState(FileStateInfo.TRANS_STATE.ERROR);
            return dao.update(fileSend) == 1;
        } else {
            return false;
        }
    }

    /**
     * Unlike the overload above, it inserts a fresh row when none matches and stores the error
     * code. createOrUpdate then decides whether to insert or update.
     */
    public static synchronized void updateFileError(String taskId, int code) throws SQLException {
        if (!TextUtils.isEmpty(taskId)) {
            Dao<FileStateInfo, Integer> dao = getDAO();
            FileStateInfo fileSend = null;
            QueryBuilder<FileStateInfo, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("taskId", taskId);
            fileSend = queryBuilder.queryForFirst();
            if (fileSend == null) {
                fileSend = new FileStateInfo();
            }

            fileSend.setDataSize(0);
            fileSend.setOffset(0);
            fileSend.setError_code(code);
            FileUtil.deleteFile(fileSend.getFilePath());
            fileSend.setTransState(FileStateInfo.TRANS_STATE.ERROR);
            dao.createOrUpdate(fileSend);
        }
    }


    /**
     * clear all data in table
     */
    public static void clearTable() {
        // SQL errors are only printed, so callers cannot tell whether the table was cleared.
        try {

            Dao<FileStateInfo, Integer> dao = getDAO();
            TableUtils.clearTable(dao.getConnectionSource(), FileStateInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static int update(FileStateInfo fileStateInfo) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getDAO();
        return dao.update(fileStateInfo);
    }

    /**
     * 保存文件发送的文件信息
     */
    public static int create(FileStateInfo fileStateInfo) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getDAO();
        return dao.create(fileStateInfo);
    }

    /**
     * 根据关联taskId获取原始taskId，找不到时返回传入值
     *
     * @param relTaskId 关联的taskId
     */
    public static String getOrgTaskId(String relTaskId) throws SQLException {
        // A null or empty id, or one without a matching row, is returned unchanged.
        if (!TextUtils.isEmpty(relTaskId)) {
            Dao<FileStateInfo, Integer> dao = getDAO();
            QueryBuilder<FileStateInfo, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("relate_task_id", relTaskId);
            FileStateInfo org = queryBuilder.queryForFirst();
            if (org != null) {
                relTaskId = org.getTaskId();
            }
        }

        return relTaskId;
    }

    public static void clearSq() throws SQLException {
        Dao<FileStateInfo, Integer> dao = getDAO();
        // The table name comes from the entity's simple class name. Afterwards no row holds a
        // pending request sequence.
        dao.executeRaw("update " + FileStateInfo.class.getSimpleName() + " set lastSq = -1");
    }

    //获取最大的sequence号
    public static int fetchMaxSq() throws SQLException {
        Dao<FileStateInfo, Integer> dao = getDAO();
        // The long from the raw query is cast to int. A maximum below zero, such as -1 when every
        // row has been consumed, is raised to 1 first. Examples: a maximum of 7 gives 8, and a
        // maximum of -1 gives 2.
        int maxSqTb = (int) dao.queryRawValue("SELECT max(lastSq) from filestateinfo");
        if (maxSqTb < 0) {
            maxSqTb = 1;
        }

        return ++maxSqTb;
    }

    /**
     * Returns null both when no row exists and when the query fails.
     */
    public static String getRelTaskId(String taskId) {
        try {
            FileStateInfo org=getFileStateByTaskId(taskId);
            if (org != null) {
                return org.getRelate_task_id();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
