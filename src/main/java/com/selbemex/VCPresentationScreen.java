/*
 * Shares the screen as a send-only WebRTC presentation on peer connection slot 1, negotiated with
 * the conference over REST. makeCall() sets the state to ACTIVE, opens the peer connection and
 * requests screen capture. The first offer, built in the capture callback, is only set locally;
 * the offer built once ICE gathering reports COMPLETE is posted as the call. processAnswer()
 * applies the answer and posts an ack, whose reply marks the share CONNECTED and notifies the
 * listener. A cancelled capture reports the share as off and closes the connection; disconnect()
 * releases media and closes slot 1.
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

public class VCPresentationScreen {
    private final static String TAG = "SELBEMEX";
    /**
     * Slot passed to every RTCManager call here, separate from slot 4 used by the rawH264 share.
     */
    private int pcID = 1;
    /**
     * No audio is requested. The video flag is overwritten by the capture map in getMedia().
     */
    private boolean audioSource = false;
    private boolean videoSource = false;
    /**
     * The offer asks to receive nothing, so the share only sends.
     */
    private boolean recvAudio = false;
    private boolean recvVideo = false;
    private String localStream;
    /**
     * Null until makeCall(). disconnect() reads it without a null check, so makeCall() has to come
     * first.
     */
    private SELBEMEX.State state;
    private SELBEMEX selbemex;

    /**
     * While it is null or empty, disconnect() does not contact the server.
     */
    String callUUID = null;
    /**
     * localSdp holds the posted offer without the slides line; remoteSdp holds the answer as
     * applied.
     */
    String remoteSdp = "", localSdp = "";
    PCListener pcListener = new PCListener() {
        @Override
        public void onAddStream(String s, String s1) {

        }

        @Override
        public void onRemoveStream(String s, String s1) {

        }

        @Override
        public void onICEGatheringState(String s) {
            Log.i(TAG, "gathering state:" + s);
            // Only COMPLETE changes the state, and that change is what lets the next offer be
            // posted.
            if (s.equals("COMPLETE")) {
                state = SELBEMEX.State.CONNECTING;
                pcCreateOffer();
            }
        }
    };

    public void makeCall(SELBEMEX selbemex) {
        state = SELBEMEX.State.ACTIVE;
        this.selbemex = selbemex;
        connect();
    }

    void connect() {
        Map<String, List> iceServer = new HashMap<>();
        // Without stuns an empty map is passed.
        if(selbemex.stuns != null){
            iceServer.put("iceServers",selbemex.stuns);
        }
        // Slot 1 must exist before capture starts, because the capture callback adds its stream to
        // it.
        RTCManager.getInstance().peerConnectionInit(iceServer, pcID, pcListener);
        getMedia();
    }

    void disconnect() {
        // Only the first call contacts the server. The release and close below run on every call,
        // even while localStream is still null.
        if (!state.equals(SELBEMEX.State.DISCONNECTED)) {
            state = SELBEMEX.State.DISCONNECTED;
            if (selbemex.token != null && !TextUtils.isEmpty(callUUID)) {
                final String request = "calls/" + callUUID + "/disconnect";
                // With a null map and a null body, sendRequest() uses its map POST branch.
                sendRequest(request, "POST", null, null, (values) -> {
                });
            }
        }
        RTCManager.getInstance().mediaStreamRelease(localStream);
        RTCManager.getInstance().peerConnectionClose(pcID);
    }

    private void getMedia() {
        Map<String, Object> constraints = new HashMap<>();
        constraints.put("audio", audioSource);
        constraints.put("video", videoSource);
        Map<String, Object> video = new HashMap<>();
        Map<String, Object> mandatory = new HashMap<>();
        mandatory.put("width", selbemex.prefs.getVideoPresentationWidthCapture());
        mandatory.put("height", selbemex.prefs.getVideoPresentationHeightCapture());
        // Unlike the rawH264 share, the frame rate comes from prefs, and no file path or bitmap is
        // passed.
        mandatory.put("fps", selbemex.prefs.getFpsPresentationCapture());
        mandatory.put("mediaSource", "screen");
        video.put("mandatory", mandatory);
        constraints.put("video", video);
        // values[0] is the stream id. The offer built right after it runs while the state is still
        // ACTIVE, so it is not posted.
        RTCManager.getInstance().getUserMedia(constraints, (Object[] values) -> {
            localStream = values[0].toString();
            RTCManager.getInstance().peerConnectionAddStream(localStream, pcID);
            pcCreateOffer();
        },(datas) -> {
            // Only a "canceled" error is handled: the listener hears that the share is off and
            // slot 1 closes, while the state stays ACTIVE. Other errors are dropped without a log.
            String error = datas[0].toString();
            if ("canceled".equals(error)) {
                selbemex.listener.onScreenShareState(false);
                RTCManager.getInstance().peerConnectionClose(pcID);
            }
        });
    }

    private void pcCreateOffer() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("OfferToReceiveAudio", recvAudio ? "true" : "false");
        map.put("OfferToReceiveVideo", recvVideo ? "true" : "false");
        RTCManager.getInstance().peerConnectionCreateOffer(pcID, map, (Object[] values) -> {
            // A result other than a HashMap is ignored.
            if (values[0] instanceof HashMap) {
                HashMap<String, Object> data = (HashMap<String, Object>) values[0];
                String sdp = (String) data.get("sdp");
                pcOfferCreated(sdp);
            }
        });
    }

    private void pcOfferCreated(String sdp) {
        Log.i(TAG, "pcOfferCreated:" + sdp);
        // The SSRC lines are rewritten before the codec payloads are unified.
        String newSdp = mutateOfferSDP(SDPTransform.modifySdpScreenSendSsrcLines(sdp));
        Log.i(TAG, "mutateOfferSDP:" + newSdp);
        HashMap<String, String> sdpObject = new HashMap<>();
        sdpObject.put("type", "offer");
        sdpObject.put("sdp", newSdp);
        // The local description is set for every offer; only the success flag is logged.
        RTCManager.getInstance().peerConnectionSetLocalDescription(sdpObject, pcID, (datas) -> Log.i(TAG, "set Local Description " + (boolean) datas[0]));

        // The offer from the capture callback ends here; only the one built after ICE gathering
        // completes is posted.
        if (state.equals(SELBEMEX.State.CONNECTING)) {
            localSdp = newSdp;
            JSONObject conferenceDetailJson = new JSONObject();
            try {
                conferenceDetailJson.put("call_type", "WEBRTC");

                // The slides line goes only into the posted SDP.
                conferenceDetailJson.put("sdp", newSdp + "a=content:slides\r\n");
                conferenceDetailJson.put("present", "send");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A network failure on this POST arrives here as code 0 with the error text, so
            // processAnswer() reports it as sendPresentationFailed.
            sendRequest("calls", "POST", null, conferenceDetailJson.toString(), (values) -> {
                int code1 = (Integer) values[0];
                String responseJson = values[1].toString();
                processAnswer(code1, responseJson);
            });
        }
    }

    private void processAnswer(int code, String responseJson) {
        // For example, a failed connection gives code 0, and the listener receives
        // sendPresentationFailed with the exception text; the state stays CONNECTING.
        if (code != 200) {
            Log.i(TAG, "screen presentation calls failed,code:" + code + " response:" + responseJson);
            selbemex.listener.onError(ErrorCode.sendPresentationFailed, responseJson);
        } else {
            try {
                Log.i(TAG, "processAnswer:" + responseJson);
                JSONObject answerObj = new JSONObject(responseJson);
                String resultjson = answerObj.optString("result");
                // The result text is parsed a second time. A missing result throws, and nothing
                // more happens.
                JSONObject resultObj = new JSONObject(resultjson);
                callUUID = resultObj.optString("call_uuid");
                if (state.equals(SELBEMEX.State.DISCONNECTED)) {
                    // disconnect() came before this answer: it runs again to end the call
                    state = SELBEMEX.State.CONNECTING;
                    disconnect();
                    return;
                }
                String sdp = resultObj.optString("sdp");
                // That platform takes the answer unchanged; the others get its payload order
                // rearranged with the offer's codec list.
                if (RTCManager.isIsShitongPlatform()) {
                    remoteSdp = sdp;
                } else {
                    remoteSdp = mutateAnswerSDP(sdp);
                }
                HashMap<String, String> sdpObject = new HashMap<>();
                sdpObject.put("type", "answer");
                sdpObject.put("sdp", remoteSdp);
                RTCManager.getInstance().peerConnectionSetRemoteDescription(sdpObject, pcID, (values1) -> {
                    Log.i(TAG, "set remote Description " + (boolean) values1[0]);
                    if ((boolean) values1[0]) {
                        // The ack is sent only after the remote description is accepted. Any HTTP
                        // reply to it marks the share CONNECTED and reports it to the listener
                        // unless disconnected meanwhile, while a network failure leaves state at
                        // CONNECTING.
                        sendRequest("calls/" + callUUID + "/ack", "POST", null, null, (values2) -> {
                            if (state.equals(SELBEMEX.State.DISCONNECTED)) {
                                return;
                            }
                            state = SELBEMEX.State.CONNECTED;
                            selbemex.listener.onScreenShareState(true);
                            // Bandwidth and maximum frame rate come from prefs; 10000L is passed
                            // as it stands.
                            RTCManager.getInstance().setStreamParameters(pcID, 10000L, selbemex.prefs.getBandwidthPresentation(), selbemex.prefs.getFpsPresentationMax());
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String mutateOfferSDP(String sdp) {
        // Preference order is H264_BASE, VP8, VP9, H264_PROFILE. mutateAnswerSDP() repeats it, so
        // both lists have to change together.
        List<String> codecs = new ArrayList<>();
        codecs.add("H264_BASE");
        codecs.add("VP8");
        codecs.add("VP9");
        codecs.add("H264_PROFILE");
        String rtnSdp = SDPTransform.uniformOfferSDPCodecsPayload(sdp, codecs);
        return rtnSdp;
    }

    private String mutateAnswerSDP(String sdp) {
        List<String> codecs = new ArrayList<>();
        codecs.add("H264_BASE");
        codecs.add("VP8");
        codecs.add("VP9");
        codecs.add("H264_PROFILE");
        String rtnSdp = SDPTransform.rearrangeAnswerPayloadOrder(sdp, codecs);
        return rtnSdp;
    }

    /**
     * 请求服务器,上传json,请求conference,添加/删除participant,发起呼叫/断开呼叫
     *
     * @param request api
     * @param method  GET/POST/DELETE/PUT
     * @param mapParams Map<String, String>格式的参数
     * @param jsonParams json格式的参数
     * @param callback 回调
     */
    private void sendRequest(String request, String method, Map<String, String> mapParams, String jsonParams, VCCallback callback) {
        if (method == null)
            method = "POST";
        final String url = "https://" + selbemex.mcuHost + "/api/services/" + selbemex.conference + "/participants/" + selbemex.uuid + "/" + request;

        Log.i(TAG, "sendRequest:" + request + "  url:" + url);
        // GET requests carry no token or owner header.
        if (method.equals("GET")) {
            OkHttpUtil.doGet(url, new Callback() {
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
        } else {
            Map<String, String> headersMap = new HashMap<>();
            if (selbemex.token != null)
                headersMap.put("token", selbemex.token);
            if (selbemex.owner != null && !"".equals(selbemex.owner))
                headersMap.put("Real-Owner", selbemex.owner);
            // JSON body: a network failure still calls back, with code 0 and the exception text,
            // so the caller handles both outcomes in one place.
            if (jsonParams != null) {
                OkHttpUtil.doPost(url, jsonParams, headersMap, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i(TAG, request + " request failed:" + e.toString());
                        callback.invoke(0, e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String resp = response.body().string();
                        callback.invoke(response.code(), resp);
                        Log.i(TAG, request + " request success:" + resp);
                    }
                });
            } else {
                // Map body: failures are only logged, so if the ack fails its callback never runs
                // and the state stays CONNECTING.
                headersMap.put("Content-type", "application/json");
                OkHttpUtil.doPost(url, mapParams, headersMap, new Callback() {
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
