package com.branoro.im.sdk.network;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.exception.IMResponseException;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.request.SendMsgReq;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * One request frame to the IM server. On the wire every frame is a 4-byte big-endian length
 * followed by that many bytes of UTF-8 JSON.
 */
public class IMRequest {
    public static final String SID_USER = "user";
    public static final String SID_TALK = "talk";
    public static final String SID_TEAM = "team";

    /**
     * How long request() waits for the reply.
     */
    static long timeoutMillis = 30000;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final int sq;
    private final String cid;
    private final String json;

    private IMRequest(int sq, String cid, String json) {
        this.sq = sq;
        this.cid = cid;
        this.json = json;
    }

    public static IMRequest prepare(String sid, String cid, JSONObject data) {
        int sq = MIMClient.getManager(SqManager.class).generateSq();
        return prepare(sid, cid, sq, data);
    }

    static IMRequest prepare(String sid, String cid, int sq, JSONObject data) {
        try {
            JSONObject frame = new JSONObject().put("sid", sid).put("cid", cid).put("sq", sq);
            if (data != null) {
                frame.put("data", data);
            }
            return new IMRequest(sq, cid, frame.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A chat message or notice, sent under the given sq.
     */
    public static IMRequest prepareIMMessage(IMMessage msg, int sq) {
        SendMsgReq.SendMsg sendMsg = new SendMsgReq.SendMsg();
        sendMsg.setMsg(msg);
        SendMsgReq req = SendMsgReq.Build(sendMsg);
        req.setSq(sq);
        return new IMRequest(sq, req.getCid(), req.toIMJson());
    }

    /**
     * Tells the server the client is ready: it then hands over the messages held for it.
     */
    public static byte[] prepareSyncDone() {
        return prepare(SID_USER, "syncDone", null).getBytes();
    }

    public static byte[] encode(String json) {
        byte[] body = json.getBytes(UTF8);
        return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
    }

    public int getSq() {
        return sq;
    }

    public byte[] getBytes() {
        return encode(json);
    }

    /**
     * Sends without waiting for the reply.
     */
    public void send() {
        MIMClient.getManager(IMSocketClient.class).sendRequest(getBytes());
    }

    /**
     * Sends and waits for the reply, which may be a refusal (success false). No reply, or no
     * connection, throws IMResponseException with a reply made here.
     */
    public IMResponse request() {
        IMSocketClient client = MIMClient.getManager(IMSocketClient.class);
        if (client == null || !client.isConnected()) {
            throw new IMResponseException(IMResponse.failure(sq, cid, "not_connected", "IM not connected"));
        }
        RequestWrapper.expect(sq);
        client.sendRequest(getBytes());
        IMResponse response;
        try {
            response = RequestWrapper.await(sq, timeoutMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            response = null;
        }
        if (response == null) {
            throw new IMResponseException(IMResponse.failure(sq, cid, "timeout", "no reply to " + cid));
        }
        return response;
    }

    /**
     * As request(), and a refusal throws IMResponseException too.
     */
    public IMResponse requestSuccess() {
        IMResponse response = request();
        if (!response.isSuccess()) {
            throw new IMResponseException(response);
        }
        return response;
    }
}
