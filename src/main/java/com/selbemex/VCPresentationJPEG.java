/*
 * Opens a presentation call for one participant through the conference REST API, keeps the
 * returned call id, and uploads still images from a file or a bitmap. makeCall() must come first,
 * because it sets the SELBEMEX object that every request reads for host, conference, participant
 * uuid, token and owner. connect() posts the call, processAnswer() stores the call id from a 200
 * reply, and disconnect() posts the matching disconnect. A disconnect asked for before the reply
 * is carried out once the reply arrives. Image uploads do not check the call state.
 */
package com.selbemex;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.selbemex.callbacks.VCCallback;
import com.selbemex.utils.OkHttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends still presentation images over plain HTTP; no peer connection is involved. Within this
 * class, state is read only by disconnect() and processAnswer().
 */
public class VCPresentationJPEG {
    private final static String TAG = "SELBEMEX";
    /**
     * Stays null until a 200 answer arrives; while it is null or empty, disconnect() sends nothing
     * to the server.
     */
    private String callUUID = null;
    private SELBEMEX selbemex;
    /**
     * Moves IDLE to CONNECTING in connect(), to CONNECTED in processAnswer() and to DISCONNECTED
     * in disconnect(); processAnswer() reads DISCONNECTED as a pending disconnect.
     */
    private SELBEMEX.State state = SELBEMEX.State.IDLE;

    public void makeCall(SELBEMEX selbemex) {
        this.selbemex = selbemex;
        connect();
    }

    private void connect() {
        state = SELBEMEX.State.CONNECTING;

        JSONObject conferenceDetailJson = new JSONObject();
        try {
            conferenceDetailJson.put("call_type", "presentation");
            // The path carries the participants/<uuid> prefix itself, because this class's
            // sendRequest() only adds services/<conference>. values[0] is the HTTP status and
            // values[1] the body text. A network failure never reaches this callback, so the state
            // then stays CONNECTING.
            sendRequest("participants/" + selbemex.uuid + "/calls", "POST", conferenceDetailJson.toString(),null, (values) -> {
                int code = (Integer) values[0];
                String responseJson = values[1].toString();
                processAnswer(code, responseJson);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized with disconnect(), so the pending-disconnect check and the state change happen
     * as one step. Any status other than 200 is ignored and leaves the state unchanged.
     */
    private synchronized void processAnswer(int code, String responseJson) {
        if (code == 200) {
            try {
                JSONObject answerObj = new JSONObject(responseJson);
                // The result value is taken as text and parsed again, so
                // {"result":{"call_uuid":"x"}} yields x. A missing result gives an empty string,
                // the second parse throws, and the call id stays null.
                String resultjson = answerObj.optString("result");
                JSONObject resultObj = new JSONObject(resultjson);
                callUUID = resultObj.optString("call_uuid");
                boolean disconnectPending = state.equals(SELBEMEX.State.DISCONNECTED);
                // The state has to become CONNECTED before disconnect() runs, or its DISCONNECTED
                // guard would skip the request.
                state = SELBEMEX.State.CONNECTED;
                if (disconnectPending)
                    disconnect();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void disconnect() {
        // A second call does nothing. When it runs before the answer, only the state changes;
        // processAnswer() later sees DISCONNECTED and calls back in to send the request.
        if (!state.equals(SELBEMEX.State.DISCONNECTED)) {
            state = SELBEMEX.State.DISCONNECTED;

            // Without a token or a call id no request is sent, but the state stays DISCONNECTED.
            if (selbemex.token == null || TextUtils.isEmpty(callUUID))
                return;
            String request = "participants/" + selbemex.uuid + "/calls/" + callUUID + "/disconnect";
            // An empty string rather than null is passed, so sendRequest() takes the JSON POST
            // branch with an empty body.
            sendRequest(request, "POST", "",null, (values) -> {
            });
        }
    }

    public void sendPresentationImage(File file) {
        // A missing file is skipped without a callback or an error.
        if (file != null && file.exists()) {
            sendRequest("presentation", "POST", null,file, (values) -> {
            });
        }
    }

    public void sendPresentationImage(Bitmap bitmap) {
        if (bitmap != null) {
            sendRequest("presentation", "POST", null,bitmap,(values) -> {
            });
        }
    }

    /**
     * 请求服务器,上传json,请求conference,添加/删除participant,发起呼叫/断开呼叫
     *
     * @param request api
     * @param method  GET/POST/DELETE/PUT
     * @param jsonParams json格式的参数
     * @param object 要上传的文件
     * @param callback 回调
     */
    private void sendRequest(String request, String method, String jsonParams, Object object, VCCallback callback) {
        if (method == null)
            method = "POST";

        final String url = "https://" + selbemex.mcuHost + "/api/services/" + selbemex.conference + "/" + request;

        Log.i(TAG, "sendRequest:" + request + "  url:" + url);

        // GET requests carry no token or owner header.
        if (method.equals("GET")) {
            OkHttpUtil.doGet(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are only logged; the callback is not invoked.
                    Log.i(TAG, request + " request failed:" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once and passed on as a string; the callback runs before
                    // the success log line.
                    String resp = response.body().string();
                    callback.invoke(response.code(), resp);
                    Log.i(TAG, request + " request success:" + resp);
                }
            });
        } else {
            Map<String, String> headersMap = new HashMap<>();
            if (selbemex.token != null)
                headersMap.put("token", selbemex.token);
            // The owner header is added only for a non-null, non-empty owner.
            if (selbemex.owner != null && !"".equals(selbemex.owner))
                headersMap.put("Real-Owner", selbemex.owner);

            // A non-null JSON body takes precedence over an upload object. With neither, or with
            // an object that is neither a File nor a Bitmap, no request is made and the callback
            // never runs.
            if (jsonParams != null) {
                OkHttpUtil.doPost(url, jsonParams, headersMap, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i(TAG, request + " request failed:" + e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String resp = response.body().string();
                        callback.invoke(response.code(), resp);
                        Log.i(TAG, request + " request success:" + resp);
                    }
                });
            } else if (object != null) {

                if (object instanceof File) {
                    OkHttpUtil.uploadFile(url, (File) object, headersMap, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.i(TAG, request + " request failed:" + e.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String resp = response.body().string();
                            callback.invoke(response.code(), resp);
                            Log.i(TAG, request + " request success:" + resp);
                        }
                    });

                } else if (object instanceof Bitmap) {
                    OkHttpUtil.uploadBitmap(url, (Bitmap) object, headersMap, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.i(TAG, request + " request failed:" + e.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String resp = response.body().string();
                            callback.invoke(response.code(), resp);
                            Log.i(TAG, request + " request success:" + resp);
                        }
                    });
                }
            }
        }
    }
}
