/*
 * Runs one WebRTC call against a conference server's REST API, built around a single peer
 * connection. makeCall turns the call type into send and receive flags, then opens the peer
 * connection and either captures local media or offers at once. The first offer is made while
 * state is ACTIVE, so it is only set as the local description. When pcListener reports ICE
 * gathering COMPLETE, it sets state to CONNECTING and offers again. That second offer is POSTed,
 * and processAnswer applies the answer, sends an ack and marks the call CONNECTED. Fields such as
 * state, tracks and callUUID are shared by these asynchronous callbacks, and disconnect resets
 * most of them.
 */
package com.selbemex;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.selbemex.callbacks.VCCallback;
import com.selbemex.entities.ErrorCode;
import com.selbemex.listeners.PCListener;
import com.selbemex.listeners.SELBEMEXCallListener;
import com.selbemex.utils.OkHttpUtil;
import com.selbemex.webrtc.RTCManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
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

class SELBEMEXCall {

    private static final String TAG = "SELBEMEX";
    /**
     * Fixed at 0 and passed to every RTCManager peer-connection call, so each instance drives
     * exactly one peer connection.
     */
    private final int pcID = 0;
    /**
     * Stream ids returned by getUserMedia. They are null until capture succeeds, and disconnect
     * releases all three.
     */
    private String localStream;
    private String bigStream;
    private String smallstream;
    //call param
    private boolean audioSource = false;
    /**
     * These flags are set by makeCall: the two source flags become getUserMedia constraints and
     * the two recv flags become the offer's OfferToReceive options; any type makeCall does not
     * match keeps earlier values.
     */
    private boolean videoSource = false;
    private boolean recvAudio = false;
    private boolean recvVideo = false;
    /**
     * When true, capture uses the "imageCamera" media source and only the combined local stream is
     * added to the peer connection; only the two bitmap call types set it, and disconnect clears
     * it.
     */
    private boolean imageCamera = false;

    /**
     * Track list from getUserMedia; the control methods treat index 0 as the audio track and index
     * 1 as the video track.
     */
    private List<MediaStreamTrack> tracks;
    /**
     * Gets local stream, remote stream and connected events; getMedia, processAnswer and
     * pcListener call it without a null check, so set it before makeCall.
     */
    private SELBEMEXCallListener listener;

    /**
     * Supplies host, conference, participant uuid, token, prefs and the listener that errors go
     * to; assigned in makeCall and read by every request.
     */
    private SELBEMEX selbemex;

    SELBEMEXCall() {
        localStream = null;
        bigStream = null;
        smallstream = null;
    }

    /**
     * Taken from the answer's call_uuid in processAnswer and used to build the clayout, ack,
     * disconnect and update paths.
     */
    String callUUID;

    /**
     * Example: CallType.audio gives audioSource and recvAudio true and both video flags false;
     * recvOnlyVideo sets only recvVideo.
     */
    void makeCall(SELBEMEX selbemexConf, SELBEMEX.CallType type) {
        state = SELBEMEX.State.ACTIVE;
        selbemex = selbemexConf;


        if (type.equals(SELBEMEX.CallType.video)) {
            audioSource = true;
            videoSource = true;
            recvAudio = true;
            recvVideo = true;
        } else if (type.equals(SELBEMEX.CallType.audio)) {
            audioSource = true;
            videoSource = false;
            recvAudio = true;
            recvVideo = false;
        } else if (type.equals(SELBEMEX.CallType.recvOnly)) {
            audioSource = false;
            videoSource = false;
            recvAudio = true;
            recvVideo = true;
        } else if (type.equals(SELBEMEX.CallType.recvOnlyVideo)) {
            audioSource = false;
            videoSource = false;
            recvAudio = false;
            recvVideo = true;
        } else if (type.equals(SELBEMEX.CallType.recvAndSendVideo)) {
            audioSource = false;
            videoSource = true;
            recvAudio = true;
            recvVideo = true;
        } else if (type.equals(SELBEMEX.CallType.recvAndSendAudioBitmap)) {
            audioSource = true;
            videoSource = true;
            recvAudio = true;
            recvVideo = true;
            imageCamera = true;
        } else if (type.equals(SELBEMEX.CallType.recvAndSendBitmap)) {
            audioSource = false;
            videoSource = true;
            recvAudio = true;
            recvVideo = true;
            imageCamera = true;
        }

        connect(type);
    }

    /**
     * Acts on the video track at index 1 and does nothing until at least two tracks exist.
     */
    void switchCamera() {
        if (tracks != null && tracks.size() > 1) {
            RTCManager.getInstance().mediaStreamTrackSwitchCamera(tracks.get(1).id());
        }
    }

    /**
     * Same as switchCamera(), but passes deviceId through to choose the camera.
     */
    void switchCamera(String deviceId) {
        if (tracks != null && tracks.size() > 1) {
            RTCManager.getInstance().mediaStreamTrackSwitchCamera(tracks.get(1).id(), deviceId);
        }
    }

    /**
     * Pushes the bitmap into the video track at index 1, and only when two or more tracks exist.
     */
    void updateVideoImage(Bitmap image) {
        if (tracks != null && tracks.size() > 1) {
            RTCManager.getInstance().mediaStreamTrackUpdateImage(tracks.get(1).id(), image);
        }
    }

    /**
     * Toggles the video track at index 1; isScreenCapture is passed straight through to
     * RTCManager.
     */
    void setVideoEnable(boolean enable,boolean isScreenCapture) {
        if (tracks != null && tracks.size() > 1) {
            RTCManager.getInstance().mediaStreamTrackSetEnabled(tracks.get(1).id(), enable,isScreenCapture);
        }
    }
    /**
     * Same as the two-argument form with isScreenCapture false.
     */
    void setVideoEnable(boolean enable) {
        if (tracks != null && tracks.size() > 1) {
            RTCManager.getInstance().mediaStreamTrackSetEnabled(tracks.get(1).id(), enable,false);
        }
    }

    /**
     * Needs only one track, because audio is at index 0.
     */
    void setAudioEnable(boolean enable) {
        if (tracks != null && tracks.size() > 0) {
            RTCManager.getInstance().mediaStreamTrackSetEnabled(tracks.get(0).id(), enable,false);
        }
    }

    /**
     * POSTs {"clayout": clayout} to calls/<callUUID>/clayout and ignores the response, so callUUID
     * must already come from an answer.
     */
    void updateClayout(String clayout) {

        String request = "calls/" + callUUID + "/clayout";
        JSONObject json = new JSONObject();
        try {
            json.put("clayout", clayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(request, "POST", null, json.toString(),
                args -> {
                });
    }

    /**
     * Goes from ACTIVE (makeCall) to CONNECTING (ICE gathering complete) to CONNECTED (remote
     * description applied), or to DISCONNECTED after disconnect(false); only CONNECTING lets
     * pcOfferCreated send the offer.
     */
    private SELBEMEX.State state;

    /**
     * The ICE server list is passed only when selbemex.stuns is set. Receive-only types skip
     * getUserMedia and offer straight away with no local stream.
     */
    private void connect(SELBEMEX.CallType type) {
        Map<String, List> pcConfig = new HashMap<>();

        if (selbemex.stuns != null) {
            pcConfig.put("iceServers", selbemex.stuns);
        }

        // The peer connection is set up with pcListener before any offer, so later gathering
        // events reach this call.
        RTCManager.getInstance().peerConnectionInit(pcConfig, pcID, pcListener);
        if (type.equals(SELBEMEX.CallType.recvOnly) || type.equals(SELBEMEX.CallType.recvOnlyVideo)) {
            pcCreateOffer();
        } else {
            getMedia();
        }
    }

    /**
     * With reconnect false, the first call marks the call DISCONNECTED and POSTs disconnect if a
     * token and callUUID exist; repeat calls skip the request. With reconnect true, local media
     * and the peer connection are still torn down, but the server is not told.
     */
    void disconnect(boolean reconnect) {
        if (!reconnect && !state.equals(SELBEMEX.State.DISCONNECTED)) {
            state = SELBEMEX.State.DISCONNECTED;
            if (selbemex.token != null && !TextUtils.isEmpty(callUUID)) {
                sendRequest("calls/" + callUUID + "/disconnect", "POST", null, null,
                        args -> {
                        });
            }
        }

        RTCManager.getInstance().mediaStreamRelease(localStream);
        localStream = null;
        tracks = null;
        // The SDP copies are cleared so a later call or reconnect starts fresh.
        localSdp = "";
        remoteSdp = "";
        imageCamera = false;
        RTCManager.getInstance().mediaStreamRelease(bigStream);
        RTCManager.getInstance().mediaStreamRelease(smallstream);
        RTCManager.getInstance().peerConnectionClose(pcID);
    }

    /**
     * Builds constraints from the source flags, logs the cameras, looks for a front camera, then
     * captures media, attaches the streams and creates the offer.
     */
    private void getMedia() {
        Map<String, Object> mediaConstraints = new HashMap<>();
        mediaConstraints.put("audio", audioSource);
        mediaConstraints.put("video", videoSource);

        String[] cameras = RTCManager.getInstance().getCameraDevices();
        // A missing camera is reported as noCameraFound, but the method still goes on to request
        // media.
        if (cameras == null || cameras.length == 0) {
            selbemex.listener.onError(ErrorCode.noCameraFound, "no camera device found.");
            Log.e(TAG, "Not found video camera.");
        }
        // The camera ids are joined with a trailing semicolon: two ids "a" and "b" log as "a;b;".
        String cameraStrings = "";
        if (cameras != null) {
            for (String camer : cameras) {
                cameraStrings += camer + ";";
            }
        }

        Log.i(TAG, "cameras:" + cameraStrings);

        //查询前置摄像头
        RTCManager.getInstance().mediaStreamTrackGetSources(args -> {
            // found turns true if any source is a front-facing video source; the break leaves only
            // the inner loop, but found stays true.
            boolean found = false;
            for (int i = 0; i < args.length; i++) {
                List sources = (List) args[i];
                for (int j = 0; j < sources.size(); j++) {
                    Map hash = (Map) sources.get(j);
                    //entries look like {kind=video, facing=front, ...}
                    if (hash.get("kind").equals("video") && hash.get("facing").equals("front")) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                Log.e(TAG, "Not found front camera.");
            }
            //设置摄像头参数
            boolean videoSource = (boolean) mediaConstraints.get("video");
            // When video is wanted, the boolean "video" entry is replaced by a map holding the
            // mandatory width, height, fps, mediaSource and filePath, plus facingMode "user" if a
            // front camera was found and "environment" if not.
            if (videoSource) {
                Map<String, Object> trackConstraint = new HashMap<>();
                Map<String, Object> mandatoryConstraint = new HashMap<>();
                mandatoryConstraint.put("width", selbemex.prefs.getVideoWidthCapture());
                mandatoryConstraint.put("height", selbemex.prefs.getVideoHeightCapture());
                mandatoryConstraint.put("fps", selbemex.prefs.getFpsCapture());
                if (imageCamera) {
                    mandatoryConstraint.put("mediaSource", "imageCamera");
                } else {
                    mandatoryConstraint.put("mediaSource", "camera");
                }
                mandatoryConstraint.put("filePath", selbemex.prefs.getImageFilePath());

                trackConstraint.put("mandatory", mandatoryConstraint);
                if (found) {
                    //设置前置
                    trackConstraint.put("facingMode", "user");
                } else {
                    trackConstraint.put("facingMode", "environment");
                }

                mediaConstraints.put("video", trackConstraint);
            }

            // The success args are ordered as: [0] local stream id, [1] track list, [2] big stream
            // id, [3] small stream id; each stream is announced with its label.
            RTCManager.getInstance().getUserMedia(mediaConstraints, args1 -> {
                localStream = args1[0].toString();
                tracks = (List) args1[1];
                bigStream = args1[2].toString();
                smallstream = args1[3].toString();
                listener.onLocalStream(localStream, "camera");
                listener.onLocalStream(bigStream, "cameraBig");
                listener.onLocalStream(smallstream, "cameraSmall");

                // The image source sends the combined stream; otherwise the big stream is added,
                // plus the small stream when its id is non-empty. The offer comes only after the
                // streams are attached.
                if (imageCamera) {
                    RTCManager.getInstance().peerConnectionAddStream(localStream, pcID);
                } else {
                    RTCManager.getInstance().peerConnectionAddStream(bigStream, pcID);
                    if (!TextUtils.isEmpty(smallstream)) {
                        RTCManager.getInstance().peerConnectionAddStream(smallstream, pcID);
                    }
                }
                pcCreateOffer();

            }, args1 -> {
                Log.i(TAG, "getUserMedia error" + args1.toString());
                selbemex.listener.onError(ErrorCode.joinConferenceFailed, "getUserMedia error");
            });

        });
    }

    /**
     * The recv flags become the strings "true" and "false"; a result that is not a Map is ignored,
     * so no offer is processed.
     */
    private void pcCreateOffer() {
        HashMap<String, String> mandatory = new HashMap<>();
        //in MCU received,actually it mean this client want to receive these mediastream, true or false.
        mandatory.put("OfferToReceiveAudio", recvAudio ? "true" : "false");
        mandatory.put("OfferToReceiveVideo", recvVideo ? "true" : "false");
        RTCManager.getInstance().peerConnectionCreateOffer(pcID, mandatory, args -> {
            if (args[0] instanceof Map) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> sdpHash = (HashMap<String, String>) args[0];
                pcOfferCreated(sdpHash.get("sdp"));
            }
        });
    }

    /**
     * The SDP is rewritten in three steps (send SSRC lines, codec order, downstream bandwidth from
     * selbemex.bandwidthIn), and that same text is both set locally and sent to the server.
     */
    private void pcOfferCreated(String sdp) {
        Log.i(TAG, "pcOfferCreated:" + sdp);
        sdp = SDPTransform.modifySdpSendSsrcLines(sdp);
        sdp = mutateOfferSDP(sdp);
        //增加用于服务器接收端带宽设置
        sdp = SDPTransform.changeDownTotalBandwidth(sdp, selbemex.bandwidthIn);
        Log.i(TAG, "mutateOfferSDP:" + sdp);

        HashMap<String, String> sdpHash = new HashMap<>();
        sdpHash.put("type", "offer");
        sdpHash.put("sdp", sdp);

        RTCManager.getInstance().peerConnectionSetLocalDescription(sdpHash, pcID, args -> Log.i(TAG, "set Local Description " + (boolean) args[0]));

        // In the first pass (state ACTIVE) only the local description is set, which starts ICE
        // gathering; the pass triggered by gathering COMPLETE sends the SDP.
        if (state.equals(SELBEMEX.State.CONNECTING)) {
            localSdp = sdp;
            JSONObject json = new JSONObject();
            try {
                json.put("call_type", "WEBRTC");
                json.put("sdp", sdp);
                // The body carries multistream and clayout when prefs.isSimulcast() is true, and
                // simulcast when prefs.isMultistream() is true.
                if (selbemex.prefs.isSimulcast()) {
                    json.put("multistream", true);
                    json.put("clayout", selbemex.clayout);
                }
                if (selbemex.prefs.isMultistream()) {
                    json.put("simulcast", true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //重新连接时为update
            String url = "calls";
            // A new call POSTs to "calls"; while selbemex is RECONNECTING and
            // RTCManager.isIsShitongPlatform() is true, the offer goes to calls/<callUUID>/update
            // and reuses the earlier call id.
            if (selbemex.state.equals(SELBEMEX.State.RECONNECTING) && RTCManager.isIsShitongPlatform()) {
                url = "calls/" + callUUID + "/update";
            }

            // The callback passes the HTTP status, or 0 on a network failure, and then the body
            // text.
            sendRequest(url, "POST", null, json.toString(), args -> processAnswer((int) args[0], args[1].toString()));
        }

    }

    String remoteSdp = "";

    String localSdp = "";

    /**
     * When the status is not 200, the body is parsed as JSON, and if its status is "failed" the
     * result field is the message; otherwise the raw body is used. For example, status 0 carries
     * exception text that fails to parse, so that text is reported as joinConferenceFailed.
     */
    private void processAnswer(int responseCode, String responseString) {
        if (responseCode != 200) {
            //send failed;

            Log.i(TAG, "calls failed,code:" + responseCode + " response:" + responseString);
            String message = responseString;
            try {
                JSONObject json = new JSONObject(responseString);
                if (json.optString("status").equals("failed")) {
                    message = json.optString("result");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            selbemex.listener.onError(ErrorCode.joinConferenceFailed, message);
        } else {
            try {
                Log.i(TAG, "processAnswer:" + responseString);
                JSONObject jsonBody = new JSONObject(responseString);
                // The answer's result field is itself a JSON string, so it is parsed a second time
                // to get call_uuid and sdp.
                String json = jsonBody.optString("result");
                JSONObject jsonAnswer = new JSONObject(json);
                callUUID = jsonAnswer.optString("call_uuid");
                String sdp = jsonAnswer.optString("sdp");
                // The answer SDP is used as-is when isIsShitongPlatform() is true; otherwise its
                // codec order is rearranged to match the offer.
                if (RTCManager.isIsShitongPlatform()) {
                    remoteSdp = sdp;
                } else {
                    remoteSdp = mutateAnswerSDP(sdp);
                    Log.i(TAG, "mutateAnswerSDP:" + remoteSdp);
                }

                HashMap<String, String> sdpHash = new HashMap<>();
                sdpHash.put("type", "answer");
                sdpHash.put("sdp", remoteSdp);

                // Only a successful remote description leads to the ack POST, the CONNECTED state,
                // onConnected, and stream parameters for 1000L (bandwidthUp, fpsMax); 1001L
                // (bandwidthSmall, fpsSmall) is added when multistream is on.
                RTCManager.getInstance().peerConnectionSetRemoteDescription(sdpHash, pcID, args -> {
                    Log.i(TAG, "set remote Description " + (boolean) args[0]);
                    if ((boolean) args[0]) {
                        //sendACK.
                        sendRequest("calls/" + callUUID + "/ack", "POST", null, null, args1 -> {
                        });
                        state = SELBEMEX.State.CONNECTED;
                        listener.onConnected();
                        RTCManager.getInstance().setStreamParameters(pcID, 1000L, selbemex.prefs.getBandwidthUp(), selbemex.prefs.getFpsMax());
                        if (selbemex.prefs.isMultistream()) {
                            RTCManager.getInstance().setStreamParameters(pcID, 1001L, selbemex.prefs.getBandwidthSmall(), selbemex.prefs.getFpsSmall());
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ranks video codecs in the order H264_BASE, VP8, VP9, H264_PROFILE and hands that order to
     * SDPTransform to rewrite the offer's payloads.
     */
    private String mutateOfferSDP(String sdp) {
        String rtnSdp;
        List<String> payloadsOrder = new ArrayList<>();

        String firstPayload = "H264_BASE";
        String secPayload = "VP8";
        String thirdPayload = "VP9";
        String fourthPayload = "H264_PROFILE";
        payloadsOrder.add(firstPayload);
        payloadsOrder.add(secPayload);
        payloadsOrder.add(thirdPayload);
        payloadsOrder.add(fourthPayload);

        rtnSdp = SDPTransform.uniformOfferSDPCodecsPayload(sdp, payloadsOrder);
        return rtnSdp;
    }

    /**
     * Uses the same codec order as mutateOfferSDP so the answer's payload order lines up with the
     * offer.
     */
    private String mutateAnswerSDP(String sdp) {
        String rtnSdp;
        List<String> payloadsOrder = new ArrayList<>();

        String firstPayload = "H264_BASE";
        String secPayload = "VP8";
        String thirdPayload = "VP9";
        String fourthPayload = "H264_PROFILE";
        payloadsOrder.add(firstPayload);
        payloadsOrder.add(secPayload);
        payloadsOrder.add(thirdPayload);
        payloadsOrder.add(fourthPayload);

        rtnSdp = SDPTransform.rearrangeAnswerPayloadOrder(sdp, payloadsOrder);

        return rtnSdp;
    }

    private void sendRequest(String request, String methods, Map<String, String> paramsMap, String paramsJson, VCCallback callback) {

        if (methods == null) {
            methods = "POST";
        }

        String urlString = "https://" + selbemex.mcuHost + "/api/services/" + selbemex.conference + "/participants/" + selbemex.uuid + "/" + request;

        Log.i(TAG, "sendRequest:" + request + "  url:" + urlString);
        if (paramsMap != null) {
            Log.i(TAG, "mapParams:" + paramsMap.toString());
        }
        if (paramsJson != null) {
            Log.i(TAG, "jsonParams:" + paramsJson);
        }


        // GET sends no token or owner headers and no body.
        if (methods.equals("GET")) {

            OkHttpUtil.doGet(urlString, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // GET requests report every timeout through onError; other failures reach the
                    // callback.
                    if (e instanceof SocketTimeoutException) {
                        selbemex.listener.onError(ErrorCode.networkRequestTimeout, request);
                    } else {
                        e.printStackTrace();
                        Log.i(TAG, request + " request failed:" + e.getMessage());
                        callback.invoke(0, e.toString()); // no HTTP status: the caller sees a failed request
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String s = response.body().string();
                    callback.invoke(response.code(), s);
                    Log.i(TAG, request + " request success:" + s);
                }
            });

        } else {
            // POST adds the token header and, when owner is non-empty, a Real-Owner header.
            Map<String, String> headerMap = new HashMap<>();
            if (selbemex.token != null) {
                headerMap.put("token", selbemex.token);
            }
            if (selbemex.owner != null && !"".equals(selbemex.owner)) {
                headerMap.put("Real-Owner", selbemex.owner);
            }

            // A JSON body is sent when paramsJson is given, as for the offer and clayout requests.
            if (paramsJson != null) {
                OkHttpUtil.doPost(urlString, paramsJson, headerMap, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Timeouts on requests whose path contains "ack" are not reported as errors;
                        // they and other failures reach the callback.
                        if (e instanceof SocketTimeoutException && !request.contains("ack")) {
                            selbemex.listener.onError(ErrorCode.networkRequestTimeout, request);
                        } else {
                            e.printStackTrace();
                            Log.i(TAG, request + " request failed:" + e.getMessage());
                            callback.invoke(0, e.toString()); // no HTTP status: the caller sees a failed request
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String s = response.body().string();
                        callback.invoke(response.code(), s);
                        Log.i(TAG, request + " request success:" + s);
                    }
                });
            } else {
                // Used when paramsJson is null, as for ack and disconnect, where paramsMap is also
                // null.
                headerMap.put("Content-type", "application/json");
                OkHttpUtil.doPost(urlString, paramsMap, headerMap, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (e instanceof SocketTimeoutException && !request.contains("ack")) {
                            selbemex.listener.onError(ErrorCode.networkRequestTimeout, request);
                        } else {
                            e.printStackTrace();
                            Log.i(TAG, request + " request failed:" + e.getMessage());
                            callback.invoke(0, e.toString()); // no HTTP status: the caller sees a failed request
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
     * On gathering COMPLETE it moves to CONNECTING and creates the offer that gets sent. With
     * simulcast, added and removed streams are forwarded with their ids; without it, only the
     * stream type goes to onRemoteStream, and removals are dropped.
     */
    PCListener pcListener = new PCListener() {
        @Override
        public void onICEGatheringState(String state) {
            Log.i(TAG, "gathering state:" + state);
            if (state.equals("COMPLETE")) {
                SELBEMEXCall.this.state = SELBEMEX.State.CONNECTING;
                pcCreateOffer();
            }
        }

        @Override
        public void onAddStream(String streamId, String type) {
            if (selbemex.prefs.isSimulcast()) {
                listener.onAddStream(streamId, type);
            } else {
                listener.onRemoteStream(type);
            }
        }

        @Override
        public void onRemoveStream(String streamId, String type) {
            if (selbemex.prefs.isSimulcast()) {
                listener.onRemoveStream(streamId, type);
            }
        }
    };

    /**
     * Call this before makeCall, because the capture and answer callbacks use the listener
     * directly.
     */
    public void setSELBEMEXCallListener(SELBEMEXCallListener listener) {
        this.listener = listener;
    }
}
