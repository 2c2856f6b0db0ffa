/*
 * Shares a bitmap image as a send-only WebRTC presentation stream. makeCall opens peer connection
 * pcID through RTCManager and requests an image-sourced video track. Once the track is added, an
 * offer is created, but an offer is posted to the server only after ICE gathering reports
 * COMPLETE, which sets the state to CONNECTING and creates a fresh offer. The server's answer
 * supplies the call id and remote SDP. After the remote description is applied, an ack request
 * moves the state to CONNECTED and applies bandwidth and frame-rate limits. sendPresentationBitmap
 * feeds new frames into the track, and disconnect tells the server, releases the stream and closes
 * the connection.
 */
package com.selbemex;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.selbemex.callbacks.VCCallback;
import com.selbemex.entities.ErrorCode;
import com.selbemex.listeners.PCListener;
import com.selbemex.utils.OkHttpUtil;
import com.selbemex.webrtc.RTCManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStreamTrack;

public class  VCPresentationBitmap {

    private static final String TAG = "SELBEMEX";
    /**
     * Session supplying ICE servers, capture preferences, the first bitmap, the error listener and
     * the request URL parts; set by makeCall.
     */
    private SELBEMEX selbemex;
    /**
     * Null before makeCall, then ACTIVE, CONNECTING when gathering completes, CONNECTED after the
     * ack, and DISCONNECTED once disconnect runs.
     */
    private SELBEMEX.State state;

    /**
     * Identifier passed to every RTCManager peer-connection call made here; VCPresentationHDMIIN
     * uses 5.
     */
    private int pcID = 2;
    /**
     * All four flags stay false: the capture requests no audio and the offer asks to receive
     * neither audio nor video, so the connection only sends.
     */
    private boolean audioSource = false;
    private boolean videoSource = false;
    private boolean recvAudio = false;
    private boolean recvVideo = false;

    /**
     * Stream id and track delivered by getUserMedia; track stays null until capture succeeds.
     */
    private String localStream;
    private MediaStreamTrack track;

    /**
     * callUUID comes from the server answer; localSdp holds the posted offer without the appended
     * content line, and remoteSdp holds the answer as applied.
     */
    String callUUID = null;
    String remoteSdp = "";
    String localSdp = "";

    public VCPresentationBitmap(){

    }

    public void makeCall(SELBEMEX selbemex){
        this.state = SELBEMEX.State.ACTIVE;
        this.selbemex = selbemex;
        connect();
    }

    //建立连接
    void connect(){
        //获取Ice候选路由
        Map<String, List> iceServer = new HashMap<>();
        // Without STUN servers the map is passed to peerConnectionInit empty.
        if(selbemex.stuns != null) {
            iceServer.put("iceServers", selbemex.stuns);
        }
        RTCManager.getInstance().peerConnectionInit(iceServer,pcID,pcListener);
        //获取本地媒体流信息
        getMedia();
    }

    //断开连接
    void disconnect(){
        // The server request is sent once, and only when a token and call id exist, but the stream
        // release and connection close below run on every call.
        if(!state.equals(SELBEMEX.State.DISCONNECTED)) {
            state = SELBEMEX.State.DISCONNECTED;
            if (selbemex.token != null && !TextUtils.isEmpty(callUUID)) {
                String request = "calls/" +callUUID+ "/disconnect";
                // Null map and JSON bodies route this through the map-form POST branch of
                // sendRequest.
                sendRequest(request, "POST", null, null,(VCCallback) (Object... args) ->{});
            }
        }
        RTCManager.getInstance().mediaStreamRelease(localStream);
        RTCManager.getInstance().peerConnectionClose(pcID);
    }

    // Pushes a new frame into the bitmap video track
    void sendPresentationBitmap(Bitmap bitmap){
        // Frames passed before getUserMedia has delivered the track are dropped.
        if(track != null)
            RTCManager.getInstance().mediaStreamTrackUpdateBitmap(track.id(),bitmap);
    }

    private void getMedia(){

        Map constraints = new HashMap();
        // The video entry is replaced below by the constraint map, so only audio keeps its boolean
        // value.
        constraints.put("audio",audioSource);
        constraints.put("video",videoSource);

        Map video = new HashMap();
        Map mandatory = new HashMap();
        mandatory.put("width", selbemex.prefs.getVideoPresentationWidthCapture());
        mandatory.put("height", selbemex.prefs.getVideoPresentationHeightCapture());
        mandatory.put("fps", selbemex.prefs.getFpsPresentationCapture());
        mandatory.put("mediaSource","image");
        // The track starts from selbemex.firstSendBitmap until sendPresentationBitmap supplies newer
        // frames.
        mandatory.put("bitmap",selbemex.firstSendBitmap);
        video.put("mandatory",mandatory);
        constraints.put("video",video);

        // On success args[0] is the stream id and args[1] the MediaStreamTrack; errors are only
        // logged and reported to no listener.
        RTCManager.getInstance().getUserMedia(constraints,(VCCallback) (Object... args) ->{
            localStream = args[0].toString();
            track = (MediaStreamTrack) args[1];
            RTCManager.getInstance().peerConnectionAddStream(localStream,pcID);
            // When this runs before gathering completes, the state is still ACTIVE and
            // pcOfferCreated applies the offer locally but posts nothing.
            pcCreateOffer();
        }, (VCCallback) (Object... args) ->{
            Log.i(TAG,"Bitmap getUserMedia error"+args.toString());
        });
    }

    private void pcCreateOffer() {
        // Both receive flags are false, giving a send-only offer. The result arrives as a HashMap
        // whose sdp entry is the offer text; any other result type is ignored.
        HashMap mandatory = new HashMap();
        mandatory.put("OfferToReceiveAudio",recvAudio? "true":"false");
        mandatory.put("OfferToReceiveVideo",recvVideo? "true":"false");
        RTCManager.getInstance().peerConnectionCreateOffer(pcID,mandatory,(VCCallback) (Object... args) ->{
            if (args[0] instanceof HashMap) {
                pcOfferCreated((String) (((HashMap) args[0]).get("sdp")));
            }
        });
    }

    private void pcOfferCreated(String sdp) {
        Log.i(TAG,"pcOfferCreated:"+sdp);
        // The ssrc lines are adjusted first and the codec order second; the result becomes both
        // the local description and the posted offer.
        String newSdp = mutateOfferSDP(SDPTransform.modifySdpScreenSendSsrcLines(sdp));
        Log.i(TAG,"mutateOfferSDP:"+newSdp);
        HashMap<String,String> sessionDescription = new HashMap<>();
        sessionDescription.put("type","offer");
        sessionDescription.put("sdp", newSdp);
        RTCManager.getInstance().peerConnectionSetLocalDescription(sessionDescription,pcID, (VCCallback) (Object... args) ->{
            Log.i(TAG,"set Local Description "+(boolean)args[0]);
        });

        // Only offers created after ICE gathering finishes, which sets CONNECTING, are sent to the
        // server.
        if(state.equals(SELBEMEX.State.CONNECTING)){
            localSdp = newSdp;
            JSONObject params = new JSONObject();
            try {
                params.put("call_type","WEBRTC");
                // The content line is appended only to the posted copy, marking the stream as
                // slides; the local description and localSdp lack it.
                params.put("sdp",newSdp+"a=content:slides\r\n");
                params.put("present","send");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A network failure reaches processAnswer with code 0 and the exception text, so it is
            // reported through onError like an HTTP error.
            sendRequest("calls","POST",null,params.toString(),(VCCallback) (Object... args) -> {
                processAnswer((int)args[0],args[1].toString());
            });

        }
    }

    /**
     * Any status other than 200, including 0 from a failed connection, goes to the session
     * listener as sendPresentationFailed. The result field is a JSON string and is parsed a second
     * time.
     */
    private void processAnswer(int code, String responseJson){
        if (code != 200) {
            Log.i(TAG,"screen presentation calls failed,code:" + code + " response:" + responseJson);
            //Callback answer failed
            selbemex.listener.onError(ErrorCode.sendPresentationFailed,responseJson);
        }else {
            try {
                Log.i(TAG, "processAnswer:" + responseJson);

                String resultjson = new JSONObject(responseJson).optString("result");
                JSONObject result = new JSONObject(resultjson);
                callUUID = result.optString("call_uuid");
                // Resetting to CONNECTING lets the guard in disconnect pass now that callUUID is
                // set, so the disconnect request goes out and the connection is closed again.
                if (state.equals(SELBEMEX.State.DISCONNECTED)) {
                    // disconnect() came before this answer: it runs again to end the call
                    state = SELBEMEX.State.CONNECTING;
                    disconnect();
                    return;
                }
                String sdp = result.optString("sdp");
                // When RTCManager.isIsShitongPlatform() is true, the answer is applied unchanged;
                // otherwise its payload order is rearranged by the codec list.
                if(RTCManager.isIsShitongPlatform()){
                    remoteSdp = sdp;
                } else {
                    remoteSdp = mutateAnswerSDP(sdp);
                }

                HashMap<String,String> sessionDescription = new HashMap<>();
                sessionDescription.put("type","answer");
                sessionDescription.put("sdp", remoteSdp);
                RTCManager.getInstance().peerConnectionSetRemoteDescription(sessionDescription,pcID, (VCCallback) (Object... args) ->{
                    Log.i(TAG,"set remote Description "+(boolean)args[0]);
                    if((boolean)args[0]) {
                        // The ack is sent only after the remote description is accepted; the
                        // status of its answer is not checked.
                        sendRequest("calls/" + callUUID + "/ack", "POST", null, null, (VCCallback) (Object ...args1) -> {
                            // Only a CONNECTING call becomes CONNECTED, so an ack answer arriving
                            // after disconnect leaves DISCONNECTED in place.
                            if (this.state.equals(SELBEMEX.State.CONNECTING)) {
                                this.state = SELBEMEX.State.CONNECTED;
                                RTCManager.getInstance().setStreamParameters(pcID,10000L, selbemex.prefs.getBandwidthPresentation(), selbemex.prefs.getFpsPresentationMax());
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The parameter state shadows the class field, which is why the field is reached through
     * VCPresentationBitmap.this. Gathering COMPLETE triggers the offer that is actually posted;
     * stream events are ignored because nothing is received.
     */
    PCListener pcListener = new PCListener() {

        @Override
        public void onICEGatheringState(String state) {
            Log.i(TAG,"gathering state:"+state);
                if(state.equals("COMPLETE")){
                    VCPresentationBitmap.this.state = SELBEMEX.State.CONNECTING;
                    pcCreateOffer();
                }
        }

        @Override
        public void onAddStream(String streamId, String streamURL) {

        }

        @Override
        public void onRemoveStream(String streamId, String streamURL) {

        }
    };

    /**
     * Uses the same four-codec list, in this order, as mutateAnswerSDP; SDPTransform rewrites the
     * offer's payloads using it.
     */
    private String mutateOfferSDP(String sdp){
        List<String> codecs = new ArrayList<>();
        codecs.add("H264_BASE");
        codecs.add("VP8");
        codecs.add("VP9");
        codecs.add("H264_PROFILE");
        String rtnSdp = SDPTransform.uniformOfferSDPCodecsPayload(sdp,codecs);
        return rtnSdp;
    }

    private String mutateAnswerSDP(String sdp){
        List<String> codecs = new ArrayList<>();
        codecs.add("H264_BASE");
        codecs.add("VP8");
        codecs.add("VP9");
        codecs.add("H264_PROFILE");
        String rtnSdp = SDPTransform.rearrangeAnswerPayloadOrder(sdp,codecs);
        return rtnSdp;
    }

    private void sendRequest(String request, String method, Map<String, String> mapParams, String jsonParams, VCCallback callback){
        String s1 = method == null? "POST":method;

        String url = "https://"+selbemex.mcuHost+"/api/services/"+selbemex.conference+"/participants/"+selbemex.uuid+"/"+request;
        Log.i(TAG,"sendRequest:"+request+"  url:"+url);
        if(s1.equals("GET")) {
            OkHttpUtil.doGet(url, new Callback() {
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
        }else {
            // POST headers carry token when present and Real-Owner only when owner is non-empty;
            // GET requests carry neither.
            Map<String, String> headersMap = new HashMap<>();
            if (selbemex.token != null) {
                headersMap.put("token", selbemex.token);
            }
            if (selbemex.owner != null && !"".equals(selbemex.owner)) {
                headersMap.put("Real-Owner", selbemex.owner);
            }
            // A JSON body takes this branch, and only here does a failure reach the callback, with
            // status 0.
            if(jsonParams != null) {
                OkHttpUtil.doPost(url, jsonParams, headersMap, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i(TAG, request + " request failed:" + e.toString());
                        callback.invoke(0, e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String s = response.body().string();
                        callback.invoke(response.code(), s);
                        Log.i(TAG, request + " request success:" + s);
                    }
                });
            }else {
                // With no JSON body, the map (null for disconnect and ack) is posted with a JSON
                // content type; failures are only logged and the callback does not run.
                headersMap.put("Content-type","application/json");
                OkHttpUtil.doPost(url, mapParams, headersMap, new Callback() {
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
