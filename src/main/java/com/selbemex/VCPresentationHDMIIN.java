/*
 * Sends the HDMI input as a send-only WebRTC presentation stream. makeCall opens peer connection
 * pcID through RTCManager and captures video from the HDMI_IN source. The resulting stream id is
 * handed to the HDMIINListener and added to the connection, and an offer is created. When ICE
 * gathering reports COMPLETE, the state becomes CONNECTING and a new offer is posted to the
 * server. The answer provides the call id and remote SDP; after the remote description and an ack,
 * the state is CONNECTED and stream limits are set. Capture errors, a non-200 call answer and POST
 * network failures go to the session listener's onError, the last only while the state is not
 * DISCONNECTED.
 */
package com.selbemex;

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

public class VCPresentationHDMIIN {

    private static final String TAG = "SELBEMEX";
    private SELBEMEX selbemex;
    /**
     * Null before makeCall, then ACTIVE, CONNECTING when gathering completes, CONNECTED after the
     * ack, and DISCONNECTED once disconnect runs. The answer, ack and failure callbacks all read
     * it.
     */
    private SELBEMEX.State state;

    /**
     * Receives the local stream id; it is called without a null check, so setHDMIINListener must
     * run before makeCall.
     */
    private HDMIINListener listener;
    /**
     * Peer-connection id for every RTCManager call here, different from the 2 used by
     * VCPresentationBitmap.
     */
    private int pcID = 5;
    /**
     * With all four flags false, the capture has no audio and the offer receives nothing.
     */
    private boolean audioSource = false;
    private boolean videoSource = false;
    private boolean recvAudio = false;
    private boolean recvVideo = false;

    private String localStream;

    /**
     * callUUID is set from the server answer; localSdp keeps the posted offer without its slides
     * line, and remoteSdp keeps the answer as applied.
     */
    String callUUID = null;
    String remoteSdp = "";
    String localSdp = "";

    /**
     * Notified with the local stream id as soon as capture succeeds, before the stream joins the
     * connection.
     */
    public interface HDMIINListener{
        void onLocalStream(String stream);
    }

    public VCPresentationHDMIIN(){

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
        // With no STUN list, the ICE configuration map is passed empty.
        if(selbemex.stuns != null) {
            iceServer.put("iceServers", selbemex.stuns);
        }
        RTCManager.getInstance().peerConnectionInit(iceServer,pcID,pcListener);
        //获取本地媒体流信息
        getMedia();
    }

    //断开连接
    void disconnect(){
        // Only the first call changes state and, when a token and call id exist, asks the server
        // to end the call; releasing the stream and closing pcID happen every time.
        if(!state.equals(SELBEMEX.State.DISCONNECTED)) {
            state = SELBEMEX.State.DISCONNECTED;
            if (selbemex.token != null && !TextUtils.isEmpty(callUUID)) {
                String request = "calls/" +callUUID+ "/disconnect";
                // Passing both bodies as null selects sendRequest's map-form POST with a JSON
                // content type.
                sendRequest(request, "POST", null, null,(VCCallback) (Object... args) ->{});
            }
        }
        RTCManager.getInstance().mediaStreamRelease(localStream);
        RTCManager.getInstance().peerConnectionClose(pcID);
    }

    private void getMedia(){

        Map constraints = new HashMap();
        constraints.put("audio",audioSource);
        // This boolean is replaced below by the map holding the mandatory constraints.
        constraints.put("video",videoSource);

        Map video = new HashMap();
        Map mandatory = new HashMap();
        mandatory.put("width", selbemex.prefs.getVideoPresentationWidthCapture());
        mandatory.put("height", selbemex.prefs.getVideoPresentationHeightCapture());
        mandatory.put("fps", selbemex.prefs.getFpsPresentationCapture());
        // HDMI_IN names the capture source passed to RTCManager; width, height and fps come from
        // the presentation preferences.
        mandatory.put("mediaSource","HDMI_IN");
        video.put("mandatory",mandatory);
        constraints.put("video",video);

        // args[0] is the stream id. The listener hears of it before the stream is added and the
        // first offer is created.
        RTCManager.getInstance().getUserMedia(constraints,(VCCallback) (Object... args) ->{
            localStream = args[0].toString();
            listener.onLocalStream(localStream);
            RTCManager.getInstance().peerConnectionAddStream(localStream,pcID);
            pcCreateOffer();
        }, (VCCallback) (Object... args) ->{
            Log.i(TAG,"HDMIIN getUserMedia error"+args.toString());
            // Capture failure is reported to the session listener whatever the state.
            selbemex.listener.onError(ErrorCode.sendPresentationFailed,"HDMIIN getUserMedia error");
        });
    }

    private void pcCreateOffer() {
        HashMap mandatory = new HashMap();
        mandatory.put("OfferToReceiveAudio",recvAudio? "true":"false");
        mandatory.put("OfferToReceiveVideo",recvVideo? "true":"false");
        // The offer asks to receive nothing; a result that is not a HashMap is dropped silently.
        RTCManager.getInstance().peerConnectionCreateOffer(pcID,mandatory,(VCCallback) (Object... args) ->{
            if (args[0] instanceof HashMap) {
                pcOfferCreated((String) (((HashMap) args[0]).get("sdp")));
            }
        });
    }

    private void pcOfferCreated(String sdp) {
        Log.i(TAG,"pcOfferCreated:"+sdp);
        // ssrc lines are rewritten before codecs are reordered; the same text is set locally and,
        // when posted, sent to the server.
        String newSdp = mutateOfferSDP(SDPTransform.modifySdpScreenSendSsrcLines(sdp));
        Log.i(TAG,"mutateOfferSDP:"+newSdp);
        HashMap<String,String> sessionDescription = new HashMap<>();
        sessionDescription.put("type","offer");
        sessionDescription.put("sdp", newSdp);
        RTCManager.getInstance().peerConnectionSetLocalDescription(sessionDescription,pcID, (VCCallback) (Object... args) ->{
            Log.i(TAG,"set Local Description "+(boolean)args[0]);
        });

        // Offers created while the state is still ACTIVE are only applied locally; the POST waits
        // for the offer made once gathering COMPLETE has set CONNECTING.
        if(state.equals(SELBEMEX.State.CONNECTING)){
            localSdp = newSdp;
            JSONObject params = new JSONObject();
            try {
                params.put("call_type","WEBRTC");
                // a=content:slides is appended to the posted copy only, labelling the video as
                // presentation slides.
                params.put("sdp",newSdp+"a=content:slides\r\n");
                params.put("present","send");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A network failure here reaches onError inside sendRequest rather than through this
            // callback.
            sendRequest("calls","POST",null,params.toString(),(VCCallback) (Object... args) -> {
                processAnswer((int)args[0],args[1].toString());
            });

        }
    }

    /**
     * A non-200 status reports sendPresentationFailed with the body text. On 200, the result field
     * is itself JSON text and is parsed again for call_uuid and sdp.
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
                // If disconnect ran before the call id existed, switching to CONNECTING reopens
                // its guard, so the disconnect request can now carry callUUID.
                if (state.equals(SELBEMEX.State.DISCONNECTED)) {
                    // disconnect() came before this answer: it runs again to end the call
                    state = SELBEMEX.State.CONNECTING;
                    disconnect();
                    return;
                }
                String sdp = result.optString("sdp");
                // When RTCManager.isIsShitongPlatform() is true, the answer is used unchanged;
                // otherwise payloads are reordered by the codec list.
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
                    // No ack is sent when the remote description was rejected or when the call was
                    // ended in the meantime.
                    if((boolean)args[0] && !state.equals(SELBEMEX.State.DISCONNECTED)) {
                    sendRequest("calls/" + callUUID + "/ack", "POST", null, null, (VCCallback) (Object ...args1) -> {
                        // Any state except DISCONNECTED, not only CONNECTING, is promoted to
                        // CONNECTED once the ack answers, whatever its status.
                        if (!state.equals(SELBEMEX.State.DISCONNECTED)) {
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
     * The parameter state is the gathering-state string and hides the field, so the field is
     * reached through VCPresentationHDMIIN.this. COMPLETE sets CONNECTING before the new offer,
     * which enables the POST in pcOfferCreated.
     */
    PCListener pcListener = new PCListener() {

        @Override
        public void onICEGatheringState(String state) {
            Log.i(TAG,"gathering state:"+state);
            if(state.equals("COMPLETE")){
                VCPresentationHDMIIN.this.state = SELBEMEX.State.CONNECTING;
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
     * This list matches the one in mutateAnswerSDP; SDPTransform receives it in this order.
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
            // POST headers carry token if it is set and Real-Owner if owner is non-empty; GET
            // requests carry neither.
            Map<String, String> headersMap = new HashMap<>();
            if (selbemex.token != null) {
                headersMap.put("token", selbemex.token);
            }
            if (selbemex.owner != null && !"".equals(selbemex.owner)) {
                headersMap.put("Real-Owner", selbemex.owner);
            }
            if(jsonParams != null) {
                OkHttpUtil.doPost(url, jsonParams, headersMap, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i(TAG, request + " request failed:" + e.toString());
                        // A failed POST is reported only while the call is live, so requests sent
                        // by disconnect fail quietly; the callback itself is not invoked.
                        if (!state.equals(SELBEMEX.State.DISCONNECTED)) {
                            selbemex.listener.onError(ErrorCode.sendPresentationFailed, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String s = response.body().string();
                        callback.invoke(response.code(), s);
                        Log.i(TAG, request + " request success:" + s);
                    }
                });
            }else {
                // Used by disconnect and ack, which pass a null map; failures are reported the
                // same way as in the JSON branch.
                headersMap.put("Content-type","application/json");
                OkHttpUtil.doPost(url, mapParams, headersMap, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i(TAG, request + " request failed:" + e.toString());
                        if (!state.equals(SELBEMEX.State.DISCONNECTED)) {
                            selbemex.listener.onError(ErrorCode.sendPresentationFailed, e.toString());
                        }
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

    /**
     * Call this before makeCall; the capture success callback uses the listener unconditionally.
     */
    public void setHDMIINListener(HDMIINListener listener){
        this.listener = listener;
    }
}
