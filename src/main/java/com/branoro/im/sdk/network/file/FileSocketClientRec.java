package com.branoro.im.sdk.network.file;

import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.impl.FileManagerImpl;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The download connection to the file server. A download request is answered with the task's
 * name and size; the client then pulls the bytes chunk by chunk into "name.download", from where
 * a paused download resumes, and renames the file when all bytes are in. Events go out under the
 * id that was asked for (for a thumbnail, the original file's id).
 */
public class FileSocketClientRec extends FileSocketClient {
    static final int CHUNK = 64 * 1024;

    private static class Request {
        final String taskId;
        final boolean thum;

        Request(String taskId, boolean thum) {
            this.taskId = taskId;
            this.thum = thum;
        }
    }

    private final Map<Integer, Request> requests = new ConcurrentHashMap<>();
    private final Map<String, String> eventIds = new ConcurrentHashMap<>();

    public FileSocketClientRec(String server, int port) throws IOException {
        super(server, port);
    }

    void receive(int sq, String taskId, boolean thum) throws IOException {
        requests.put(sq, new Request(taskId, thum));
        try {
            send(IMFile.CMD_RECEIVE_FILE_REQ, sq, new JSONObject().put("taskId", taskId).put("needThum", thum ? 1 : 0));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    protected void onFrame(String cmd, int sq, JSONObject data) throws Exception {
        switch (cmd) {
            case IMFile.CMD_RECEIVE_FILE_RSP:
                onReceiveFileRsp(sq, new IMFile.IMReceiveFileRsp(data));
                break;
            case IMFile.CMD_PULL_DATA_RSP:
                onData(new IMFile.IMFilePullDataRsp(data));
                break;
            case IMFile.CMD_FILE_STATE:
                IMFile.IMFileState state = new IMFile.IMFileState(data);
                String eventId = eventId(state.getTaskId());
                FileDAO.updateFileError(state.getTaskId(), state.getErrorCode());
                FileManagerImpl.handlerError(eventId, state.getErrorCode());
                break;
            default:
                super.onFrame(cmd, sq, data);
        }
    }

    private String eventId(String taskId) {
        String id = eventIds.get(taskId);
        return id == null ? taskId : id;
    }

    private void onReceiveFileRsp(int sq, IMFile.IMReceiveFileRsp rsp) throws Exception {
        Request request = requests.remove(sq);
        if (request == null) {
            return;
        }
        if (rsp.getErrorCode() != 0) {
            FileDAO.updateFileError(request.taskId, rsp.getErrorCode());
            FileManagerImpl.handlerError(request.taskId, rsp.getErrorCode());
            return;
        }
        eventIds.put(rsp.getTaskId(), request.taskId);
        FileDAO.updateRecFileState(rsp, MIMSdkOption.defRecFileDir, request.thum);
        FileStateInfo info = FileDAO.getFileStateByTaskId(rsp.getTaskId());
        if (info.isOk()) {
            FileManagerImpl.handlerDone(request.taskId, info);
            return;
        }
        if (info.getTransState() == FileStateInfo.TRANS_STATE.PAUSE) {
            // asked for again (ChatBean.downFile after pauseFile): the paused download goes on
            info.setTransState(FileStateInfo.TRANS_STATE.TRANSING);
            FileDAO.update(info);
        }
        new File(info.getFilePath()).getParentFile().mkdirs();
        FileManagerImpl.handlerPrepare(request.taskId, info);
        long have = new File(info.getFilePath()).length();
        int offset = (int) Math.min(have, info.getOffset() + info.getDataSize());
        pull(rsp.getTaskId(), offset, info.getFileSize());
    }

    private void pull(String taskId, int offset, long fileSize) throws Exception {
        int size = (int) Math.min(CHUNK, fileSize - offset);
        send(IMFile.CMD_PULL_DATA_REQ, 0, new IMFile.IMFilePullDataReq(taskId, offset, size).toJson());
    }

    private void onData(IMFile.IMFilePullDataRsp rsp) throws Exception {
        String taskId = rsp.getTaskId();
        String eventId = eventId(taskId);
        FileStateInfo info = FileDAO.getFileStateByTaskId(taskId);
        if (info == null) {
            return;
        }
        RandomAccessFile file = new RandomAccessFile(info.getFilePath(), "rw");
        try {
            file.seek(rsp.getOffset());
            file.write(rsp.getFileData().toByteArray());
        } finally {
            file.close();
        }
        if (info.getTransState() == FileStateInfo.TRANS_STATE.PAUSE) {
            info.setOffset(rsp.getOffset());
            info.setDataSize(rsp.getFileData().size());
            FileDAO.update(info);
            return;
        }
        FileDAO.updateRecFileState(rsp);
        int next = rsp.getOffset() + rsp.getFileData().size();
        if (next >= info.getFileSize() || rsp.getFileData().size() == 0) {
            FileDAO.updateReceiveFileState(taskId, IMFile.ClientFileState.CLIENT_FILE_DONE);
            IMFile.IMFileState done = new IMFile.IMFileState(taskId, IMFile.ClientFileState.CLIENT_FILE_DONE, 0);
            send(IMFile.CMD_FILE_STATE, 0, done.toJson());
            eventIds.remove(taskId);
            FileManagerImpl.handlerDone(eventId, FileDAO.getFileStateByTaskId(taskId), done);
        } else {
            FileManagerImpl.handlerProcess(eventId, FileDAO.getFileStateByTaskId(taskId));
            pull(taskId, next, info.getFileSize());
        }
    }
}

