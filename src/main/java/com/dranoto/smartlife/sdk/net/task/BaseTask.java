package com.dranoto.smartlife.sdk.net.task;

import android.content.Context;

import com.dranoto.smartlife.frame.protocol.AbstractPayload;
import com.dranoto.smartlife.frame.protocol.MessageCodec;
import com.dranoto.smartlife.frame.protocol.RequestEnvelope;
import com.dranoto.smartlife.frame.protocol.StatusResponse;
import com.dranoto.smartlife.sdk.service.LockService;
import com.dranoto.smartlife.sdk.storage.ClientStore;
import com.dranoto.smartlife.util.codec.JsonCodec;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request to the lock server. execute() runs it on the SDK's request thread: the payload is
 * framed by MessageCodec (signed with the app key), POSTed to LockService.SERVER + path, and the
 * reply frame decoded. A reply {"code":0,...,"data":{...}} goes to onSuccess with its data; any
 * other code, a bad frame or a network error goes to onFail.
 */
public abstract class BaseTask {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    protected final Context context;
    protected final Map<String, Object> params = new HashMap<String, Object>();
    private final String path;

    protected BaseTask(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public BaseTask addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    protected abstract AbstractPayload buildPayload();

    /** Runs on the request thread. */
    protected abstract void onSuccess(JsonObject data);

    /** Runs on the request thread. */
    protected abstract void onFail();

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject reply = null;
                try {
                    reply = post();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatusResponse status = reply == null ? null : JsonCodec.fromJson(reply, StatusResponse.class);
                if (status != null && status.code == 0) {
                    JsonElement data = reply.get("data");
                    onSuccess(data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
                } else {
                    onFail();
                }
            }
        });
    }

    private JsonObject post() throws Exception {
        ClientStore clients = ClientStore.getInstance();
        RequestEnvelope envelope = new RequestEnvelope();
        envelope.id = UUID.randomUUID().toString();
        envelope.client = clients.buildClient(context);
        envelope.data = buildPayload();
        byte[] frame = MessageCodec.encode(envelope, clients.getAppKey(), context.getPackageName());
        if (frame == null) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(LockService.SERVER + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(frame);
            out.close();
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JsonElement reply = MessageCodec.decode(bytes.toByteArray());
            return reply != null && reply.isJsonObject() ? reply.getAsJsonObject() : null;
        } finally {
            connection.disconnect();
        }
    }
}
