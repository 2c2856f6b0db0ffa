package com.branoro.im.sdk.network.file;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.impl.FileManagerImpl;
import com.branoro.im.sdk.manager.ManagerFactory;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.network.IMRequest;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

import okio.ByteString;

/**
 * The upload connection to the file server. Frames are framed as on the IM socket (4-byte length,
 * UTF-8 JSON {"cmd","sq","data"}). The server answers an upload request with the task id, then
 * pulls the file chunk by chunk; a paused task answers a pull with its paused state.
 */
public class FileSocketClient {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT = 30000;

    private final Socket socket;
    private final OutputStream out;
    private volatile boolean closed;

    public FileSocketClient(String server, int port) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(server, port), CONNECT_TIMEOUT);
        out = socket.getOutputStream();
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!closed) {
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        JSONObject frame = new JSONObject(new String(body, UTF8));
                        try {
                            onFrame(frame.optString("cmd"), frame.optInt("sq"), frame.optJSONObject("data"));
                        } catch (Exception e) {
                            MLog.e(e);
                        }
                    }
                } catch (Exception e) {
                    if (!closed) {
                        MLog.e("FileSocket closed: " + e.getMessage());
                        close();
                        FileTaskHelper.onConnectFail(FileSocketClient.this);
                    }
                }
            }
        }, getClass().getSimpleName());
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void send(String cmd, int sq, JSONObject data) throws IOException {
        try {
            JSONObject frame = new JSONObject().put("cmd", cmd).put("sq", sq).put("data", data);
            out.write(IMRequest.encode(frame.toString()));
            out.flush();
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    public void close() {
        closed = true;
        ManagerFactory.remove(getClass().getName());
        try {
            socket.close();
        } catch (IOException e) {
            MLog.e(e);
        }
    }

    protected void onFrame(String cmd, int sq, JSONObject data) throws Exception {
        switch (cmd) {
            case IMFile.CMD_SEND_FILE_RSP:
                onSendFileRsp(sq, new IMFile.IMSendFileRsp(data));
                break;
            case IMFile.CMD_PULL_DATA_REQ:
                onPullData(new IMFile.IMFilePullDataReq(data));
                break;
            case IMFile.CMD_FILE_STATE:
                onUploadState(new IMFile.IMFileState(data));
                break;
            default:
                MLog.e("FileSocket unknown cmd " + cmd);
        }
    }

    private void onSendFileRsp(int sq, IMFile.IMSendFileRsp rsp) throws Exception {
        FileStateInfo upload = FileDAO.getUploadFileStateBySq(sq);
        if (upload == null) {
            return;
        }
        if (rsp.getErrorCode() != 0) {
            FileManagerImpl.handlerUploadError(upload.getFilePath(), rsp.getErrorCode());
            return;
        }
        FileDAO.updateUploadFileState(sq, rsp, upload);
        Set<com.branoro.im.sdk.model.IMMessage> waiting = FileTaskHelper.popUploadMessagesByFilepath(upload.getFilePath());
        FileTaskHelper.addUploadFileQueue(rsp.getTaskId(), waiting == null ? new HashSet<com.branoro.im.sdk.model.IMMessage>() : waiting);
        FileManagerImpl.handlerPrepare(rsp.getTaskId(), FileDAO.getFileStateByTaskId(rsp.getTaskId()));
    }

    private void onPullData(IMFile.IMFilePullDataReq req) throws Exception {
        FileStateInfo info = FileDAO.getFileStateByTaskId(req.getTaskId());
        if (info == null) {
            return;
        }
        if (info.getTransState() == FileStateInfo.TRANS_STATE.PAUSE) {
            send(IMFile.CMD_FILE_STATE, 0, new IMFile.IMFileState(req.getTaskId(), IMFile.ClientFileState.CLIENT_FILE_PAUSE, 0).toJson());
            return;
        }
        byte[] chunk;
        RandomAccessFile file = new RandomAccessFile(info.getFilePath(), "r");
        try {
            int length = (int) Math.max(0, Math.min(req.getDataSize(), file.length() - req.getOffset()));
            chunk = new byte[length];
            file.seek(req.getOffset());
            file.readFully(chunk);
        } finally {
            file.close();
        }
        IMFile.IMFilePullDataReq sent = new IMFile.IMFilePullDataReq(req.getTaskId(), req.getOffset(), chunk.length);
        FileDAO.updateUploadFileState(sent);
        send(IMFile.CMD_PULL_DATA_RSP, 0, new IMFile.IMFilePullDataRsp(req.getTaskId(), req.getOffset(), ByteString.of(chunk)).toJson());
        FileManagerImpl.handlerProcess(req.getTaskId(), FileDAO.getFileStateByTaskId(req.getTaskId()));
    }

    private void onUploadState(IMFile.IMFileState state) throws Exception {
        switch (state.getState()) {
            case CLIENT_FILE_DONE:
                FileDAO.updateUploadFileState(state);
                FileManagerImpl.handlerDone(state.getTaskId(), FileDAO.getFileStateByTaskId(state.getTaskId()), state);
                break;
            case CLIENT_FILE_ERROR:
                FileDAO.updateFileError(state.getTaskId(), state.getErrorCode());
                FileManagerImpl.handlerError(state.getTaskId(), state.getErrorCode());
                break;
            default:
                FileDAO.updateUploadFileState(state);
                break;
        }
    }
}
