/*
 * Coordinates file uploads, thumbnail downloads and original-file downloads for IM messages, and
 * fans transfer events out to every message waiting on a task. Each request runs the file
 * interceptors, then joins a FileTaskHelper queue under a lock for its transfer kind; only a
 * caller that finds no queue entry for the key sends the network command, and later callers just
 * wait in the queue. The static handlers post one event per queued message: prepare and process
 * leave the queue intact, while done and error pop it. Pause and resume change the transfer state
 * stored through FileDAO, and resume re-enters the upload or download path.
 */
package com.branoro.im.sdk.impl;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.R;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileEvent;
import com.branoro.im.sdk.events.FilePauseEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransFileInfoEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.exception.FileBisException;
import com.branoro.im.sdk.interceptor.FileInterceptor;
import com.branoro.im.sdk.interceptor.ImInterceptor;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.FileStateInfo.TRANS_STATE;
import com.branoro.im.sdk.model.FileStateInfo.TRANS_TYPE;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMFile.FileType;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.file.FileBean;
import com.branoro.im.sdk.network.file.FileTaskHelper;
import com.branoro.im.sdk.utils.ProfileUtil;

import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class FileManagerImpl implements FileManager {

    /**
     * Fetched once per instance; instance methods report errors and pauses through it, whereas the
     * static handlers post straight to the default EventBus.
     */
    private EventManager eventManager = MIMClient.getManager(EventManager.class);

    /**
     * One lock per queue makes the "already queued?" check and the enqueue a single step, so two
     * concurrent requests for the same key cannot both see no entry and both send a command;
     * static, so every instance shares them.
     */
    private static final Object downThumSyn = new Object();
    private static final Object downFileSyn = new Object();
    private static final Object uploadFileSyn = new Object();


    /**
     * 排除异常情况，一般在文件传输过程中出现
     */
    public static void handlerError(String taskId, int code) {
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("taskId can't be null");
            return;
        }
        // Popping removes the waiting messages, so each gets this error once and later events for
        // the task reach none of them.
        Set<IMMessage> imMessageSet = FileTaskHelper.popAllMessagesByTaskId(taskId);
        for (IMMessage message : imMessageSet) {
            FileEvent event = new FileErrorEvent.Builder().taskId(taskId).buildAutoError(code, message);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 排除异常情况，一般在文件传输过程中出现
     */
    public static void handlerError(String taskId, Exception e) {
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("taskId can't be null");
            return;
        }
        if (e == null) {
            MLog.e("Exception can't be null");
            return;
        }

        // Falls back to the download error text for any exception that is neither SQLException nor
        // FileNotFoundException; FileNotFoundException maps to the "not in db" text.
        int errDesResId = R.string.file_err_downfile;
        MLog.e("FileBean ERROR---" + taskId + "---" + e.getMessage());
        if (e instanceof SQLException) {
            MLog.e(e);
            errDesResId = R.string.file_err_sql_exception;
        } else if (e instanceof FileNotFoundException) {
            MLog.e(e);
            errDesResId = R.string.file_err_not_in_db;
        } else {
            MLog.e(e);
        }
        Set<IMMessage> imMessageSet = FileTaskHelper.popAllMessagesByTaskId(taskId);
        for (IMMessage message : imMessageSet) {
            EventBus.getDefault().post(new FileErrorEvent.Builder().buildLocalError(errDesResId, message, taskId));
        }
    }

    /**
     * 排除异常情况，一般在文件传输过程中出现
     * @param filePath 本地文件路径
     */
    public static void handlerUploadError(String filePath, int code) {
        if (TextUtils.isEmpty(filePath)) {
            MLog.e("filePath can't be null");
            return;
        }
        // Uploads are queued by local file path, matching the key used in sendFileReq, so errors
        // are looked up by path rather than task id.
        Set<IMMessage> imMessageSet = FileTaskHelper.popUploadMessagesByFilepath(filePath);
        for (IMMessage message : imMessageSet) {
            EventBus.getDefault().post(new FileErrorEvent.Builder().buildRemoteError(code, message));
        }
    }

    /**
     * 排除异常情况，一般在文件传输过程中出现
     * @param filePath 本地文件路径
     */
    public static void handlerUploadError(String filePath, Exception e) {
        if (TextUtils.isEmpty(filePath)) {
            MLog.e("filePath can't be null");
            return;
        }
        if (e == null) {
            MLog.e("Exception can't be null");
            return;
        }

        int errDesResId = R.string.file_err_upload;
        MLog.e("FileBean ERROR---" + filePath + "---" + e.getMessage());
        if (e instanceof SQLException) {
            MLog.e(e);
            errDesResId = R.string.file_err_sql_exception;
        } else if (e instanceof FileNotFoundException) {
            MLog.e(e);
            errDesResId = R.string.file_err_not_in_db;
        } else {
            MLog.e(e);
        }
        Set<IMMessage> imMessageSet = FileTaskHelper.popUploadMessagesByFilepath(filePath);
        for (IMMessage message : imMessageSet) {
            EventBus.getDefault().post(new FileErrorEvent.Builder().buildLocalError(errDesResId, message));
        }
    }

    /**
     * 开始下载或者上传的时候发出通知
     * 一般直接通知view层接收文件，显示文件名称大小等
     */
    public static void handlerPrepare(String taskId, FileStateInfo fileStateInfo) {
        // Reads without popping so that the same messages still receive later process and done
        // events.
        Set<IMMessage> imMessageSet = FileTaskHelper.getAllMessagesByTaskId(taskId);
        for (IMMessage message : imMessageSet) {
            FileTransFileInfoEvent event = new FileTransFileInfoEvent(taskId, fileStateInfo, message);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 下载或者上传的时候发出通知
     * 一般直接通知view层接收文件，显示文件进度等
     */
    public static void handlerProcess(String taskId, FileStateInfo fileStateInfo) {
        Set<IMMessage> imMessageSet = FileTaskHelper.getAllMessagesByTaskId(taskId);
        for (IMMessage message : imMessageSet) {
            FileTransProcessEvent event = new FileTransProcessEvent(taskId, fileStateInfo, message);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 下载完成后标识处理完毕，一般通知view层接收文件，处理文件
     */
    public static void handlerDone(String taskId, FileStateInfo fileStateInfo) {
        // Pop ends fan-out for the task; a second done call for the same id finds no messages and
        // posts nothing.
        Set<IMMessage> imMessageSet = FileTaskHelper.popAllMessagesByTaskId(taskId);
        for (IMMessage message : imMessageSet) {
            FileTransDoneEvent event = new FileTransDoneEvent(taskId, fileStateInfo, message);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 下载完成后标识处理完毕，一般通知view层接收文件，处理文件
     */
    public static void handlerDone(String taskId, FileStateInfo fileStateInfo,IMFile.IMFileState imFileState) {
        Set<IMMessage> imMessageSet = FileTaskHelper.popAllMessagesByTaskId(taskId);
        for (IMMessage message : imMessageSet) {
            FileTransDoneEvent event = new FileTransDoneEvent(taskId, fileStateInfo, message);
            // Same as the two-argument version, but every event carries the given file state.
            event.setImFileState(imFileState);
            EventBus.getDefault().post(event);
        }
    }


    /**
     * 上传文件，上传前经拦截器过滤
     * 根据文件类型判断是否需要缩略图
     */
    @Override
    public void sendFileReq(final String toID, final String filePath, final FileType transMode, IMMessage tag) throws FileNotFoundException, SQLException {
        boolean needThum = false;
        // Case-insensitive suffix match on ".png", ".jpg" or ".jpeg" passes needThum 1; all
        // others pass 0.
        String lowerPath = filePath.toLowerCase();
        if (lowerPath.endsWith(".png") || lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg")) {//图片需要缩略图
            needThum = true;
        }
        sendFileReq(toID, filePath, transMode, needThum ? 1 : 0, tag);
    }

    @Override
    public void sendFileReq(String toID, String filePath, FileType transMode, int needThum, IMMessage tag) throws FileNotFoundException, SQLException {
        // A missing file is reported to this request's tag only, before the tag is queued.
        if (!FileUtil.isExist(filePath)) {
            EventBus.getDefault().post(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_not_in_db, tag));  // 文件不存在，通知上层
            return;
        }
        // A true result means the interceptor step already posted an error event for this tag.
        if (interceptorFileTran(tag, null, false)) {
            return;
        }
        synchronized (uploadFileSyn) {
            // Checked before the add, so false means no earlier request for this path is queued.
            // Example: two sends of the same path, where the first sees false, queues and sends
            // the command, and the second sees true and only queues its tag.
            boolean isProcessing = FileTaskHelper.containsUpload(filePath);
            FileTaskHelper.addUploadQueue(filePath, tag);

            MLog.i("FileBean 上传---" + filePath + ",isProcessing:" + isProcessing);

            if (!isProcessing) { // 重复上传判断
                FileBean.Cmd.sendFileReq(toID, filePath, transMode, needThum);
            }
        }
    }


    /**
     * 根据ID下载缩略图
     * @param orgTaskId 原始文件ID
     */
    @Override
    public void downloadThum(IMMessage tag, final String orgTaskId) {
        if (TextUtils.isEmpty(orgTaskId)) {
            MLog.e("FileBean taskId is null");
            eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_task_id_null,tag, orgTaskId));
            return;
        }

        // If the original is already downloaded no thumbnail is fetched, and the caller gets no
        // event.
        if (FileBean.downloadCheck(orgTaskId)) {    // 原图是否存在
            MLog.e("FileBean 已下载原图---" + orgTaskId);
            return;
        }

        // Id of the thumbnail linked to the original; when it is empty only the original's
        // presence was checked.
        String rel_taskId = FileDAO.getRelTaskId(orgTaskId);

        if (!TextUtils.isEmpty(rel_taskId) && FileBean.downloadCheck(rel_taskId)) { // 缩略图是否存在
            MLog.e("FileBean 已下载缩略图---" + orgTaskId + ",缩略图id" + rel_taskId);
            return;
        }

        // Here the interceptors run after the presence checks, so an already-downloaded file never
        // reaches them; downloadFile runs them first.
        if (interceptorFileTran(tag, orgTaskId, true)) {
            return;
        }
        // The sequence number is taken before the lock, so it is consumed even when no command is
        // sent.
        int sq = ProfileUtil.incrementAndGet7f();

        synchronized (downThumSyn) {
            boolean isProcessing = FileTaskHelper.containsThum(orgTaskId);
            FileTaskHelper.addThumQueue(orgTaskId, tag);
            MLog.i("FileBean 下载缩略图---" + orgTaskId + ",缩略图id:" + rel_taskId + ",isProcessing:" + isProcessing);
            if (!isProcessing) { // 重复下载判断
                // The boolean true marks a thumbnail request, still keyed by the original's id.
                FileBean.Cmd.receiveFileReq(sq, orgTaskId, true);
            }
        }

    }

    /**
     * 根据ID下载原图
     * @param orgTaskId 原始文件ID
     */
    @Override
    public void downloadFile(IMMessage tag, final String orgTaskId) {
        if (TextUtils.isEmpty(orgTaskId)) {
            MLog.e("FileBean taskId is null");
            eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_task_id_null,tag, orgTaskId));
            return;
        }

        // Runs before the presence check, so interceptors are consulted even for a file already on
        // disk.
        if (interceptorFileTran(tag, orgTaskId, true)) {
            return;
        }

        if (FileBean.downloadCheck(orgTaskId)) {    // 原图是否存在
            MLog.e("FileBean 已下载文件---" + orgTaskId);
            return;
        }

        int sq = ProfileUtil.incrementAndGet7f();
        synchronized (downFileSyn) {
            boolean isProcessing = FileTaskHelper.containsFile(orgTaskId);
            FileTaskHelper.addDownFileQueue(orgTaskId, tag);

            MLog.i("FileBean 下载原文件---" + orgTaskId + ",isProcessing:" + isProcessing);

            if (!isProcessing) {
                FileBean.Cmd.receiveFileReq(sq, orgTaskId, false);
            }
        }
    }


    /**
     * 根据传入的taskid查询对应文件的信息
     */
    @Override
    public FileStateInfo fetchFileInfoByTaskId(String taskId) {
        // Null either when no row exists or when the lookup threw.
        FileStateInfo fileStateInfo = null;
        try {
            fileStateInfo = FileDAO.getFileStateByTaskId(taskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileStateInfo;
    }

    /**
     * 暂停文件的上传或者下载
     */
    @Override
    public void pause(String taskId, IMMessage tag) {
        MLog.e("FileBean 准备暂停下载---" + taskId + "---文件");
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("FileBean taskId is null");
            eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_task_id_null,tag, taskId));
            return;
        }

        // Events use the id from getOrgTaskId, while the database lookup uses the id exactly as
        // passed.
        String orgTaskId = FileBean.getOrgTaskId(taskId);

        try {
            // 查询数据库
            FileStateInfo fileStateInfo = FileDAO.getFileStateByTaskId(taskId);
            if (fileStateInfo == null) {
                MLog.e("FileBean 文件信息不在数据库");
                eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_not_in_db,tag, orgTaskId));
                return;
            }

            // Only TRANSING or PREPARATION can be paused; any other state yields a "not
            // transferring" error.
            TRANS_STATE transState = fileStateInfo.getTransState();

            // 判断该文件是否处于传输状态
            if (transState == TRANS_STATE.TRANSING || transState == TRANS_STATE.PREPARATION) {
                // 文件在传输状态
                // 将文件状态设置暂停
                fileStateInfo.setTransState(TRANS_STATE.PAUSE);
                // The pause event is posted before the update, so if the update throws, the caller
                // gets the pause event and then a database error event.
                eventManager.postFileEvent(new FilePauseEvent(orgTaskId, fileStateInfo, tag));

                // 保存到数据库
                FileDAO.update(fileStateInfo);

            } else {
                // 文件不在传输状态
                MLog.e("FileBean 文件不在传输队列中");
                eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_not_in_transing,tag, orgTaskId));
                return;
            }

        } catch (SQLException e) {
            // 数据库出错
            MLog.e("FileBean 数据库出错!!!!!!!" + e.getMessage());
            eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_sql_exception,tag, orgTaskId));
            e.printStackTrace();
        }
    }

    /**
     * 文件继续传输，但是处于暂停下载或者上传队列中的文件
     */
    @Override
    public void resume(String taskId, IMMessage tag) {

        if (TextUtils.isEmpty(taskId)) {
            MLog.e("FileBean taskId is null");
            eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_task_id_null,tag, taskId));
            return;
        }

        // Declared outside the try so the catch can choose how to report; it stays false if the
        // failure happens before the transfer type is read, sending such failures through
        // handlerError.
        boolean isUpload = false;
        try {
            // 获取原始ID
            String orgTaskId = FileBean.getOrgTaskId(taskId);

            MLog.e("FileBean 准备续传---" + taskId + "---");

            // 查询数据库
            FileStateInfo fileStateInfo = FileDAO.getFileStateByTaskId(taskId);

            if (fileStateInfo == null) {
                // 查不到该文件信息
                MLog.e("FileBean 文件信息不在数据库");
                eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_not_in_db,tag, orgTaskId));
                return;
            }

            TRANS_STATE transState = fileStateInfo.getTransState();

            if (transState != TRANS_STATE.PAUSE) {
                // 文件不在传输状态
                MLog.e("FileBean 文件不在传输队列中");
                eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_not_in_transing,tag, orgTaskId));
                return;
            }

            // State is saved as TRANSING before the request is reissued.
            isUpload = fileStateInfo.getTransType() == TRANS_TYPE.UPLOAD;
            // 查询数据库完毕
            fileStateInfo.setTransState(TRANS_STATE.TRANSING);
            // 保存到数据库
            FileDAO.update(fileStateInfo);

            // 区别上传下载处理方式
            if (fileStateInfo.getTransType() == TRANS_TYPE.UPLOAD) {

                MLog.e("FileBean 续传(上传)---" + taskId + "---");
                // sendFileReq can return without queueing, for a missing file or an interceptor
                // block, and reports that itself.
                sendFileReq(fileStateInfo.getToUserId(), fileStateInfo.getFilePath(), fileStateInfo.getFileType(), fileStateInfo.getNeedThum(), tag);
                // No queue entry for the path means the upload did not start, so the record is put
                // back to PAUSE and can be resumed again.
                if (!FileTaskHelper.containsUpload(fileStateInfo.getFilePath())) {
                    // 未能开始上传，恢复暂停状态以便再次续传
                    fileStateInfo.setTransState(TRANS_STATE.PAUSE);
                    FileDAO.update(fileStateInfo);
                }


            } else {
                // 下载原图可以根据taskid直接下载完成
                int sq = ProfileUtil.incrementAndGet7f();
                synchronized (downFileSyn) {
                    // Resumed downloads are queued under the id passed in, not the id from
                    // getOrgTaskId that downloadFile would use.
                    boolean isProcessing = FileTaskHelper.containsFile(taskId);
                    FileTaskHelper.addDownFileQueue(taskId, tag);
                    MLog.e("FileBean 续传(下载)---" + taskId + "--- isProcessing:" + isProcessing);
                    if (!isProcessing) {
                        FileBean.Cmd.receiveFileReq(sq, fileStateInfo.getTaskId(), false);
                    }
                }

            }

        } catch (Exception e) {

            MLog.e(e);
            // Upload failures are reported to this request's tag; download failures are
            // reported by task id through handlerError.
            if (isUpload) {
                // Upload failures go only to this tag, with SQLException mapped to the database
                // text and everything else to the upload text.
                eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(e instanceof SQLException ? R.string.file_err_sql_exception : R.string.file_err_upload, tag, taskId));
            } else {
                // Pops every message queued under taskId, including this tag if it was already
                // added before the failure.
                handlerError(taskId, e);
            }
        }
    }


    /**
     * 清理文件缓存，数据库数据和已下载到本地的文件
     */
    @Override
    public void clearFileCache() {
        // The table is cleared first, then the receive directory; a failure in the first leaves
        // the files in place.
        if (MIMClient.isDebug()) MLog.e("FileBean 文件缓存已清理");
        // 清空数据库表
        FileDAO.clearTable();
        // 删除指定目录下所有文件
        FileUtil.deleteFile(MIMSdkOption.defRecFileDir);
    }


    //=====================================FileInterceptor=======================


    public boolean interceptorFileTran(IMMessage message, String taskId, boolean isDown) {
        // Starts true so that any exception thrown by an interceptor leaves the transfer blocked.
        boolean result = true;
        try {
            List<ImInterceptor> interceptorList = MIMClient.getInstance().getInterceptors();
            if (interceptorList != null) {
                // A true result from intercept only stops the loop, so later interceptors are
                // skipped while the transfer still proceeds; a null list also lets it proceed.
                for (ImInterceptor interceptor : interceptorList) {
                    if (interceptor instanceof FileInterceptor && ((FileInterceptor) interceptor).intercept(message, isDown)) {
                        break;
                    }
                }
            }
            // 只有拦截器抛出异常时才拦截传输
            result = false;
        } catch (FileBisException e) {
            e.printStackTrace();
            // The exception supplies its own error text resource for the event.
            eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(e.errStringResId,message, taskId));
        } catch (Exception e) {
            e.printStackTrace();
            eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_downfile,message, taskId));
        }
        return result;
    }
}
