/*
 * Starts and ends a presentation call on the conference server over HTTPS, without handling any
 * media itself. makeCall stores the SELBEMEX session, and connect posts a presentation call
 * request. The asynchronous answer goes to processAnswer, which records the returned call id and
 * moves the state to CONNECTED. disconnect and processAnswer share state and callUUID under the
 * object's lock, so a disconnect issued before the answer arrives is replayed once the call id is
 * known. Every request goes through sendRequest, which builds the URL and headers from the stored
 * session.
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

public class  VCPresentation {

    private static final String TAG = "SELBEMEX";
    /**
     * Session whose mcuHost, conference, uuid, token and owner every request reads; it is null
     * until makeCall stores it.
     */
    private SELBEMEX selbemex;
    /**
     * Call id taken from the server's answer; while it is null or empty, disconnect only changes
     * the state and sends nothing.
     */
    private String callUUID = null;
    private SELBEMEX.State state = SELBEMEX.State.IDLE;

    public VCPresentation(){

    }

    /**
     * The SELBEMEX must be stored before connect(), because sendRequest reads its host, conference
     * and uuid.
     */
    public void makeCall(SELBEMEX selbemex){
        this.selbemex = selbemex;
        connect();
    }

    private void connect(){
        // Set before the request goes out, so that a disconnect arriving before the answer finds a
        // state other than DISCONNECTED and marks it.
        state = SELBEMEX.State.CONNECTING;
        JSONObject params = new JSONObject();
        try {
            params.put("call_type","presentation");
            // The callback receives the HTTP status in args[0] and the body text in args[1].
            sendRequest("participants/"+selbemex.uuid+"/calls","POST",params.toString(),null,(VCCallback) (Object... args) -> {
                processAnswer((int)args[0],args[1].toString());
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with disconnect so the state check and the callUUID update cannot interleave.
     * Any status other than 200 is ignored and leaves the state CONNECTING. The result field holds
     * JSON encoded as a string, so it is parsed twice.
     */
    private synchronized void processAnswer(int code, String responseJson){
        if(code == 200){
            try {
                //{"result":"{\"call_uuid\":\"5DA143DB-F921-43CB-895B-DF19D819EE13\"}"}
                String resultjson = new JSONObject(responseJson).optString("result");
                // Read before the following lines overwrite state; without it, a disconnect that
                // came early would be lost once state becomes CONNECTED.
                boolean ended = state.equals(SELBEMEX.State.DISCONNECTED);
                // optString yields an empty string when call_uuid is absent, and in that case the
                // replayed disconnect sends no request.
                callUUID = new JSONObject(resultjson).optString("call_uuid");
                state = SELBEMEX.State.CONNECTED;
                // disconnect() ran before this answer arrived, so the call is ended now.
                if (ended) {
                    disconnect();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Repeated calls do nothing once the state is DISCONNECTED. If the call id is still unknown,
     * only the state is marked, and processAnswer performs the request later.
     */
    public synchronized void disconnect(){
        if(!state.equals(SELBEMEX.State.DISCONNECTED)) {
            state = SELBEMEX.State.DISCONNECTED;
            if (selbemex.token != null && !TextUtils.isEmpty(callUUID)) {
                String request = "participants/" +selbemex.uuid+ "/calls/"+callUUID+"/disconnect";
                // An empty but non-null body sends this through the JSON POST branch of
                // sendRequest; the response is ignored.
                sendRequest(request, "POST", "", null,(VCCallback) (Object... args) ->{});
            }
        }
    }

    private void sendRequest(String request,String method, String jsonParams, Object object, VCCallback callback){
        // A null method is treated as POST; only the exact string GET takes the other branch.
        String s1 = method == null? "POST":method;
        String url = "https://"+selbemex.mcuHost+"/api/services/"+selbemex.conference+"/"+request;
        Log.i(TAG,"sendRequest:"+request+"  url:"+url);
        if(s1.equals("GET")) {
            OkHttpUtil.doGet(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are only logged and the callback is not invoked, so the caller
                    // receives no answer at all.
                    Log.i(TAG, request + " request failed:" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String s = response.body().string();
                    callback.invoke(response.code(), s);
                    Log.i(TAG, request + " request success:" + s);
                }
            });
        }else {
            // Headers are built only for non-GET requests: token when present, and Real-Owner only
            // when owner is neither null nor empty.
            Map<String, String> headersMap = new HashMap<>();
            if (selbemex.token != null) {
                headersMap.put("token", selbemex.token);
            }
            if (selbemex.owner != null && !"".equals(selbemex.owner)) {
                headersMap.put("Real-Owner", selbemex.owner);
            }
            // jsonParams takes precedence over object. When both are null, or object is neither a
            // File nor a Bitmap, nothing is sent and the callback never runs.
            if(jsonParams != null) {
                OkHttpUtil.doPost(url, jsonParams, headersMap, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i(TAG, request + " request failed:" + e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String s = response.body().string();
                        callback.invoke(response.code(), s);
                        Log.i(TAG, request + " request success:" + s);
                    }
                });
            }else if(object != null) {
                if(object instanceof File) {
                    OkHttpUtil.uploadFile(url, (File) object, headersMap, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.i(TAG, request + " request failed:" + e.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String s = response.body().string();
                            callback.invoke(response.code(), s);
                            Log.i(TAG, request + " request success:" + s);
                        }
                    });
                }else if (object instanceof Bitmap) {
                    OkHttpUtil.uploadBitmap(url, (Bitmap) object, headersMap, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.i(TAG, request + " request failed:" + e.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String s = response.body().string();
                            callback.invoke(response.code(), s);
                            Log.i(TAG, request + " request success:" + s);
                        }
                    });
                }
            }
        }
    }
}
