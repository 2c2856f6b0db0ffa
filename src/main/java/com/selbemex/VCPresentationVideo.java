/*
 * Streams a video file as a presentation over a WebRTC peer connection and negotiates it with a
 * conference server over HTTPS. makeCall sets up the peer connection and captures the file through
 * getMedia, and each captured stream leads to an offer. When ICE gathering reports COMPLETE, the
 * listener marks the call CONNECTING and offers again, and that offer is posted. The server answer
 * gives call_uuid and the remote SDP; once the remote description applies, an ACK moves the state
 * to CONNECTED and sets stream limits. The fields localStream, callUUID and state carry progress
 * between these asynchronous callbacks, and disconnect ends the call on the server and locally.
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

public class VCPresentationVideo {
    private static final String TAG = "SELBEMEX";
    /**
     * Identifier passed to every RTCManager call in this class, so init, stream add, offers,
     * descriptions, parameters and close all address the same peer connection.
     */
    private int pcID = 3;
    /**
     * Id of the current captured stream; it is released before being replaced in getMedia and
     * again in disconnect.
     */
    String localStream = null;
    /**
     * None of these four flags is assigned anywhere else, so capture asks for no audio and every
     * offer asks to receive neither audio nor video.
     */
    private boolean audioSource = false;
    private boolean videoSource = false;
    private boolean recvAudio = false;
    private boolean recvVideo = false;
    /**
     * Written from each 200 answer. While it is null or empty, disconnect posts no request to the
     * server.
     */
    String callUUID = null;
    private SELBEMEX selbemex;
    /**
     * Null until makeCall. It moves ACTIVE, then CONNECTING on ICE completion, then CONNECTED
     * after the ACK response, and DISCONNECTED in disconnect; pcOfferCreated and processAnswer
     * branch on it.
     */
    private SELBEMEX.State state;
    private String filePath;

    String remoteSdp = "";
    String localSdp = "";

    /**
     * Must run before sendPresentationVideo or disconnect, since both read selbemex and state set
     * here.
     */
    public void makeCall(SELBEMEX selbemex) {
        state = SELBEMEX.State.ACTIVE;
        this.selbemex = selbemex;
        connect();
    }


    /**
     * Builds a fresh stream and offer for the new file; relies on selbemex already set by makeCall.
     * On a connected call the offer is posted as an update of that call.
     */
    public void sendPresentationVideo(String filePath) {
        this.filePath = filePath;
        getMedia();
    }

    //连接服务器
    void connect() {
        // pcListener is a field initialised at construction, so it already exists here; its
        // gathering events drive the offer that actually gets posted.
        RTCManager.getInstance().peerConnectionInit(null, pcID, pcListener);
        getMedia();
    }

    //断开服务器
    void disconnect() {
        // Keeps the server disconnect to one request per call; a repeated call still does the
        // local release below.
        if (!state.equals(SELBEMEX.State.DISCONNECTED)) {
            state = SELBEMEX.State.DISCONNECTED;
            // Without a token or a call_uuid from an answer there is no call to end on the server,
            // so only the local resources are freed.
            if (selbemex.token != null && !TextUtils.isEmpty(callUUID)) {
                sendRequest("calls/" + callUUID + "/disconnect", "POST", null, null, new VCCallback() {
                    @Override
                    public void invoke(Object... args) {
                    }
                });
            }
        }
        // Runs whatever the state was, so every disconnect call frees the stream and closes the
        // peer connection.
        RTCManager.getInstance().mediaStreamRelease(localStream);
        RTCManager.getInstance().peerConnectionClose(pcID);
    }

    //本地音视频
    private void getMedia() {
        Map<String, Object> constraints = new HashMap();
        constraints.put("audio", audioSource);
        constraints.put("video", videoSource);

        Map<String, Object> video = new HashMap();
        Map<String, Object> mandatory = new HashMap();
        // filePath is null until sendPresentationVideo sets it, so the capture started by makeCall
        // gets a null path.
        mandatory.put("width", selbemex.prefs.getVideoPresentationWidthCapture());
        mandatory.put("height", selbemex.prefs.getVideoPresentationHeightCapture());
        mandatory.put("fps", selbemex.prefs.getFpsPresentationCapture());
        mandatory.put("mediaSource", "videoFile");
        mandatory.put("filePath", filePath);
        video.put("mandatory", mandatory);
        // Replaces the boolean set above with the map of capture settings, so videoSource never
        // reaches getUserMedia.
        constraints.remove("video");
        constraints.put("video", video);
        RTCManager.getInstance().getUserMedia(constraints, new VCCallback() {
            @Override
            public void invoke(Object... objects) {
                // On the first capture localStream is still null; later captures free the previous
                // file's stream before taking the new one.
                RTCManager.getInstance().mediaStreamRelease(localStream);
                localStream = objects[0].toString();
                RTCManager.getInstance().peerConnectionAddStream(localStream, pcID);
                // Every new stream produces a fresh offer, so switching files renegotiates through
                // the same offer path.
                pcCreateOffer();
            }
        }, new VCCallback() {
            @Override
            public void invoke(Object... objects) {

            }
        });
    }

    private void pcCreateOffer() {
        HashMap constraint = new HashMap();
        // The flags are passed as the strings "true" or "false", not as booleans.
        constraint.put("OfferToReceiveAudio", recvAudio ? "true" : "false");
        constraint.put("OfferToReceiveVideo", recvVideo ? "true" : "false");

        RTCManager.getInstance().peerConnectionCreateOffer(pcID, constraint, new VCCallback() {
            @Override
            public void invoke(Object... objects) {
                // Expects the first argument to be a map holding the offer text under the key
                // "sdp".
                HashMap<String, String> sdp = (HashMap<String, String>) objects[0];
                pcOfferCreated(sdp.get("sdp"));
            }
        });

    }

    private void pcOfferCreated(String sdp) {
        Log.i(TAG, "pcOfferCreated:" + sdp);

        // The mutated SDP is used both for the local description and for the post, so both carry
        // the same codec payloads.
        String newSdp = mutateOfferSDP(sdp);

        Log.i(TAG, "mutateOfferSDP:" + newSdp);

        HashMap<String, String> sessionDescription = new HashMap<>();
        sessionDescription.put("type", "offer");
        sessionDescription.put("sdp", newSdp);

        // The result is only logged; posting continues even if setting the description failed.
        RTCManager.getInstance().peerConnectionSetLocalDescription(sessionDescription, pcID, new VCCallback() {
            @Override
            public void invoke(Object... objects) {
                Log.i(TAG, "set Local Description " + (boolean) objects[0]);
            }
        });

        // The first offer only sets the local description and starts ICE gathering. State becomes
        // CONNECTING only when gathering completes, and that re-offer is the one posted, so the
        // sent SDP carries the candidates. The offer for a new file on a CONNECTED call updates it.
        if (state.equals(SELBEMEX.State.CONNECTING) || state.equals(SELBEMEX.State.CONNECTED)) {
            localSdp = newSdp;
            JSONObject sendJson = new JSONObject();
            try {
                sendJson.put("call_type", "WEBRTC");
                // Only the posted copy gets the extra content line; localSdp and the local
                // description keep newSdp without it.
                sendJson.put("sdp", newSdp + "a=content:slides\r\n");
                sendJson.put("present", "send");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For example, CONNECTED with callUUID "u" posts to calls/u/update, while CONNECTING
            // posts to calls and creates the call.
            String request = state.equals(SELBEMEX.State.CONNECTED) ? "calls/" + callUUID + "/update" : "calls";
            sendRequest(request, "POST", null, sendJson.toString(), new VCCallback() {
                @Override
                public void invoke(Object... objects) {
                    // Runs only when an HTTP response arrives; a network failure goes to onError,
                    // and the offer, answer and ACK chain stops there.
                    processAnswer((int) objects[0], objects[1].toString());
                }
            });
        }
    }

    private void processAnswer(int code, String data) {
        // Any status other than 200 is ignored and leaves callUUID as it was.
        if (code == 200) {
            try {
                Log.i(TAG, "processAnswer:" + data);
                JSONObject jsonObject = new JSONObject(data);
                // The result field is itself a JSON string that is parsed again. If it is missing,
                // optString gives "" and parsing throws the JSONException caught below.
                String resultjson = jsonObject.optString("result");
                JSONObject jsonArray = new JSONObject(resultjson);
                // Overwritten by every successful answer, including update answers.
                callUUID = jsonArray.optString("call_uuid");
                if (state.equals(SELBEMEX.State.DISCONNECTED)) {
                    // disconnect() came before this answer: it runs again to end the call
                    state = SELBEMEX.State.CONNECTING;
                    disconnect();
                    return;
                }
                String sdp = jsonArray.optString("sdp");

                // When isIsShitongPlatform is true the answer SDP is used as received; otherwise
                // its payload order is rearranged with the same codec list as the offer.
                if (RTCManager.isIsShitongPlatform()) {
                    remoteSdp = sdp;
                } else {
                    remoteSdp = mutateAnswerSDP(sdp);
                }

                HashMap<String, String> sessionDescription = new HashMap<>();
                sessionDescription.put("type", "answer");
                sessionDescription.put("sdp", remoteSdp);
                RTCManager.getInstance().peerConnectionSetRemoteDescription(sessionDescription, pcID, new VCCallback() {
                    @Override
                    public void invoke(Object... objects) {
                        Log.i(TAG, "set remote Description " + (boolean) objects[0]);
                        // The ACK is sent only after the remote description applied. CONNECTED and
                        // the stream limits follow any ACK response, whatever its status code,
                        // unless disconnected meanwhile.
                        if ((boolean) objects[0]) {
                            //第三次握手发送ACK
                            sendRequest("calls/" + callUUID + "/ack", "POST", null, null, new VCCallback() {
                                @Override
                                public void invoke(Object... objects) {
                                    if (state.equals(SELBEMEX.State.DISCONNECTED)) {
                                        return;
                                    }
                                    state = SELBEMEX.State.CONNECTED;
                                    // Passes the fixed 10000L together with the presentation
                                    // bandwidth and maximum fps from prefs.
                                    RTCManager.getInstance().setStreamParameters(
                                            pcID,
                                            10000L,
                                            selbemex.prefs.getBandwidthPresentation(),
                                            selbemex.prefs.getFpsPresentationMax()
                                    );
                                }
                            });
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    PCListener pcListener = new PCListener() {

        @Override
        public void onICEGatheringState(String state) {
            Log.i(TAG, "gathering state:" + state);

            // Matches the exact text "COMPLETE". The parameter hides the field of the same name,
            // which is why the outer instance's state is named in full on the next line.
            if (state.equals("COMPLETE")) {
                VCPresentationVideo.this.state = SELBEMEX.State.CONNECTING;
                pcCreateOffer();
            }
        }

        // Remote streams are ignored, which fits offers that ask to receive nothing.
        @Override
        public void onAddStream(String streamId, String streamUrl) {

        }

        @Override
        public void onRemoveStream(String streamId, String streamUrl) {

        }

    };

    private String mutateOfferSDP(String sdp) {
        // Keep this list in step with mutateAnswerSDP so the offer and the answer are handled with
        // the same codec set.
        List<String> filters = new ArrayList<>();
        filters.add("H264_BASE");
        filters.add("VP8");
        filters.add("VP9");
        filters.add("H264_PROFILE");

        // mutate video sdp, uniform codecs payload
        return SDPTransform.uniformOfferSDPCodecsPayload(sdp, filters);

    }

    private String mutateAnswerSDP(String sdp) {
        List<String> filters = new ArrayList<>();
        filters.add("H264_BASE");
        filters.add("VP8");
        filters.add("VP9");
        filters.add("H264_PROFILE");
        String rtnSdp = SDPTransform.rearrangeAnswerPayloadOrder(sdp, filters);
        return rtnSdp;
    }


    private void sendRequest(String request, String method, Map<String, String> mapParams, String jsonParams, final VCCallback callback) {
        // A null method defaults to POST.
        method = (method == null) ? "POST" : method;

        String url = "https://" + selbemex.mcuHost +
                "/api/services/" + selbemex.conference +
                "/participants/" + selbemex.uuid + "/" + request;

        Log.i(TAG, "sendRequest:" + request + "  url:" + url);
        // GET sends no headers, and nothing in this class calls it with GET.
        if (method.equals("GET")) {
            OkHttpUtil.doGet(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(TAG, request + " request failed:" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    callback.invoke(response.code(), response.body().string());
                }
            });
        } else {
            // 获取header
            Map<String, String> headersMap = new HashMap<>();
            // The token header is added only when a token exists; Real-Owner only when owner is
            // non-empty.
            if (selbemex.token != null) {
                headersMap.put("token", selbemex.token);
            }
            if (selbemex.owner != null && !"".equals(selbemex.owner)) {
                headersMap.put("Real-Owner", selbemex.owner);
            }

            // Only this JSON-body branch reports a network failure to the listener as
            // sendPresentationFailed. The other branches just log it, and their callback never
            // runs.
            if (jsonParams != null) {
                OkHttpUtil.doPost(url, jsonParams, headersMap, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i(TAG, request + " request failed:" + e.toString());
                        selbemex.listener.onError(ErrorCode.sendPresentationFailed, e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The callback gets the status code and the body text, whatever the status
                        // is.
                        callback.invoke(response.code(), response.body().string());
                    }
                });
            } else {
                // Content-type is set only on the map-body branch; the JSON branch adds no such
                // header here.
                headersMap.put("Content-type", "application/json");

                OkHttpUtil.doPost(url, mapParams, headersMap, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i(TAG, request + " request failed:" + e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        callback.invoke(response.code(), response.body().string());
                    }
                });
            }
        }
    }

}
