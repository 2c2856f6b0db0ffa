package com.branoro.im.sdk.network.file;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.impl.FileManagerImpl;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.IMCallBack;
import com.branoro.im.sdk.network.IMCallBackMap;
import com.branoro.im.sdk.network.IMRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * File transfer helpers: what is on disk, and the commands to the file server.
 */
public class FileBean {
    private FileBean() {
    }

    /**
     * The task's file is complete on this device.
     */
    public static boolean downloadCheck(String taskId) {
        try {
            FileStateInfo info = FileDAO.getFileStateByTaskId(taskId);
            return info != null && info.isOk();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The original file's task id for a thumbnail's id; any other id as it is.
     */
    public static String getOrgTaskId(String taskId) {
        try {
            return FileDAO.getOrgTaskId(taskId);
        } catch (Exception e) {
            return taskId;
        }
    }

    /**
     * Whether a file message's file can still be downloaded: a team's shared file is asked of
     * the server, any other file can.
     */
    public static Observable<Boolean> checkFileCanDown(final IMMessage message) {
        message.serial();
        final IMMessage.ElementFile file = message.getElementFile();
        if (file == null || file.sharefileId <= 0) {
            return Observable.just(true);
        }
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                IMRequest request = IMRequest.prepare(IMRequest.SID_TEAM, "check_team_sharefile_exist",
                        new JSONObject().put("id", message.getSId()).put("sharefile_id", file.sharefileId));
                IMCallBackMap.put(request.getSq(), new IMCallBack<Boolean>() {
                    @Override
                    public void callback(Boolean exists) {
                        emitter.onNext(exists);
                        emitter.onComplete();
                    }
                });
                request.send();
            }
        });
    }

    /**
     * Whether the message was already found deleted or out of date on the server.
     */
    public static Observable<Boolean> checkFileRemoteDelByCache(IMMessage message) {
        int state = message.getMsgDeliveryState();
        return Observable.just(state == IMMessage.DeliveryState.FILE_REMOTE_DELETE.getState()
                || state == IMMessage.DeliveryState.FILE_DOWNLOAD_OUT_OF_DATE.getState());
    }

    static String md5(String path) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The commands to the file server.
     */
    public static class Cmd {
        private Cmd() {
        }

        /**
         * Asks to upload a file; the answer, the pulls and the end come as file events.
         */
        public static void sendFileReq(String toID, String filePath, IMFile.FileType transMode, int needThum) {
            int sq = com.branoro.im.sdk.utils.ProfileUtil.incrementAndGet7f();
            try {
                IMFile.IMSendFileReq req = new IMFile.IMSendFileReq(toID, new File(filePath).getName(),
                        FileUtil.getFileSize(filePath), md5(filePath), transMode, needThum);
                FileDAO.saveUploadFileState(sq, filePath, req);
                FileStateInfo info = FileDAO.getUploadFileStateBySq(sq);
                info.setToUserId(toID);
                info.setFileName(req.getFileName());
                FileDAO.update(info);
                FileSocketClient client = MIMClient.getInstance().getFileClient();
                if (client == null) {
                    throw new IllegalStateException("no file server: not logged in");
                }
                client.send(IMFile.CMD_SEND_FILE_REQ, sq, req.toJson());
            } catch (Exception e) {
                MLog.e(e);
                FileManagerImpl.handlerUploadError(filePath, e);
            }
        }

        /**
         * Asks to download a task's file, or the thumbnail of it.
         */
        public static void receiveFileReq(int sq, String taskId, boolean isThum) {
            try {
                FileSocketClientRec client = MIMClient.getInstance().getFileClientRec();
                if (client == null) {
                    throw new IllegalStateException("no file server: not logged in");
                }
                client.receive(sq, taskId, isThum);
            } catch (Exception e) {
                MLog.e(e);
                FileManagerImpl.handlerError(taskId, e);
            }
        }
    }
}
