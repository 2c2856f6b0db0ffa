/*
 * A process-wide singleton that wraps a WebRTC PeerConnectionFactory and owns the local media
 * streams and the peer connections, which callers address by integer id. init creates the instance
 * once, and its constructor schedules factory setup on ThreadUtils' executor. Many public methods
 * likewise hand their work to that executor, so they return before it runs and report back through
 * VCCallback or log lines only. Peer connections are held as PeerConnectionObserver entries in a
 * SparseArray and looked up by id for offers, descriptions, stats and stream changes. Capture,
 * track lookup and camera control are delegated to GetUserMediaImpl.
 */
package com.selbemex.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import com.selbemex.SELBEMEXPreferences;
import com.selbemex.callbacks.VCCallback;
import com.selbemex.listeners.PCListener;
import com.selbemex.utils.LogcatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.webrtc.AudioTrack;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoTrack;

public class RTCManager{

    public static String APPLICATION_ID;
    public static String VERSION_NAME;
    public static String OTA_VERSION_NAME;
    public static String OEM;
    public static String DEVICE_TYPE;

    /**
     * The context passed to init. It is used for factory initialization, for reading
     * SELBEMEXPreferences and for constructing GetUserMediaImpl.
     */
    private Context context;
    /**
     * Local streams keyed by stream id. They are read by addStream, the release methods and
     * getStreamForReactTag. Being a ConcurrentHashMap, its key iterator tolerates the asynchronous
     * removals that mediaStreamReleaseAll triggers.
     */
    final Map<String, MediaStream> localStreams;
    /**
     * Assigned only at the end of initAsync. getUserMediaAsync and peerConnectionInitAsync
     * dereference it, so they need initAsync to have completed first.
     */
    PeerConnectionFactory mFactory;
    /**
     * Observers keyed by caller-chosen connection id. SparseArray is not thread-safe, so puts,
     * removes and getPeerConnection lookups take the instance lock. A put with an existing id
     * replaces the old entry.
     */
    private final SparseArray<PeerConnectionObserver> mPeerConnectionObservers;
    /**
     * Null until initRawH264Queue runs and again after releaseRawH264Queue. While it is null,
     * putRawH264Data silently drops buffers.
     */
    private ConcurrentLinkedQueue<byte[]> queue;
    /**
     * Created lazily under the instance lock, by whichever of initAsync or setActivityContext runs
     * first. Methods that delegate to it without a null check need one of those to have run.
     */
    private GetUserMediaImpl getUserMediaImpl;
    /**
     * Stays null until init is called. getInstance returns it as is.
     */
    private static RTCManager instance = null;
    static final String TAG = "RTCManager";
    /**
     * Read when each peer connection is created, so changing it affects only connections
     * initialized afterwards.
     */
    private static boolean IS_SHITONG_PLATFORM = false;

    public static void setIsShitongPlatform(boolean value) {
        IS_SHITONG_PLATFORM = value;
    }

    public static boolean isIsShitongPlatform() {
        return IS_SHITONG_PLATFORM;
    }

    /**
     * Only the first call builds the instance, and later calls ignore their context argument.
     * LogcatUtil.init still runs on every call.
     */
    public static void init(Context context) {
        if(instance == null){
            synchronized (RTCManager.class){
                if(instance == null){
                    instance = new RTCManager(context);
                }
            }
        }
        LogcatUtil.init(context);
    }

    public static RTCManager getInstance() {
        return instance;
    }

    /**
     * Returns before the factory exists, because initAsync is only queued here. The maps are
     * created synchronously, so lookups work immediately and simply find nothing.
     */
    private RTCManager(Context context){
        this.context = context;
        mPeerConnectionObservers = new SparseArray<>();
        localStreams = new ConcurrentHashMap<>();
        ThreadUtils.runOnExecutor(() -> {
            initAsync();
        });
    }

    /**
     * Uses the EGL-backed default codec factories when a root EGL context is available, with
     * hardware options taken from preferences, and falls back to software codecs otherwise.
     * PeerConnectionFactory.initialize must run before the builder creates the factory.
     */
    private void initAsync() {
        EglBase.Context eglContext = EglUtils.getRootEglBaseContext();
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).setEnableInternalTracer(true).createInitializationOptions());
        SELBEMEXPreferences selbemexPreferences = new SELBEMEXPreferences(context);
        VideoEncoderFactory encoderFactory;
        VideoDecoderFactory decoderFactory;
        if (eglContext != null) {
            encoderFactory = new DefaultVideoEncoderFactory(
                    eglContext,
                    selbemexPreferences.isDisableCameraEncoder(),
                    selbemexPreferences.isEnableH264HardwareEncoder());
            decoderFactory = new DefaultVideoDecoderFactory(eglContext,selbemexPreferences.isDisableH264hHardwareDecoder());
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }

        // 需要时通过字段配置关闭WebRTC Frame Dropper。
        if (selbemexPreferences.isDisableFrameDropper()) {
            // A second initialize call, made only when the preference is set, carrying the
            // field-trial string.
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                            .builder(context)
                            .setFieldTrials("WebRTC-FrameDropper/Disabled/")
                            .createInitializationOptions());
        }

        // The factory is built with the codec factories chosen above. Every later
        // createLocalMediaStream and createPeerConnection call goes through it.
        mFactory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
        // Locked because setActivityContext may create the same object concurrently. The null
        // check keeps a single GetUserMediaImpl.
        synchronized (this) {
            if (getUserMediaImpl == null) {
                getUserMediaImpl = new GetUserMediaImpl(context);
            }
        }
    }

    /**
     * May run before initAsync. In that case it creates GetUserMediaImpl itself with the stored
     * context, not the activity, and then attaches the activity.
     */
    public synchronized void setActivityContext(Context activity) {
        if (getUserMediaImpl == null) {
            getUserMediaImpl = new GetUserMediaImpl(context);
        }
        getUserMediaImpl.setActivity(activity);
    }

    /**
     * Needs GetUserMediaImpl to exist already. It detaches the activity without taking the lock.
     */
    public void clearActivityContext() {
        getUserMediaImpl.setActivity(null);
    }

    /**
     * Replaces any existing queue, so data buffered in the previous queue is no longer reachable
     * through getQueue.
     */
    public void initRawH264Queue() {
        queue = new ConcurrentLinkedQueue<>();
    }

    public void releaseRawH264Queue() {
        // Code that fetched the queue earlier through getQueue keeps its reference. Only later
        // producers and getQueue callers see null.
        queue = null;
    }


    public ConcurrentLinkedQueue<byte[]> getQueue() {
        return queue;
    }

    /**
     * Buffers are added unbounded, and the array is enqueued as given, not copied.
     */
    public void putRawH264Data(byte[] buff) {
        if (queue != null) {
            queue.add(buff);
        }
    }


    public String[] getCameraDevices() {
        // Runs synchronously on the caller's thread.
        return getUserMediaImpl.getCameraDevices();
    }

    public void mediaStreamTrackGetSources(VCCallback callback) {
        // The callback is invoked on the executor thread, not on the caller's thread.
        ThreadUtils.runOnExecutor(() -> {
            callback.invoke(getUserMediaImpl.mediaStreamTrackGetSources());
        });
    }

    public void getUserMedia(Map constraints, VCCallback successCallback, VCCallback errorCallback) {
        ThreadUtils.runOnExecutor(() -> {
            getUserMediaAsync(constraints,successCallback,errorCallback);
        });
    }

    /**
     * Each call makes a new local stream whose id is a random UUID. If the factory returns null,
     * the error callback gets null plus a message and GetUserMediaImpl is never reached.
     */
    private void getUserMediaAsync(Map constraints, VCCallback successCallback, VCCallback errorCallback) {
        String streamId = UUID.randomUUID().toString();
        MediaStream mediaStream = mFactory.createLocalMediaStream(streamId);
        if (mediaStream == null) {
            errorCallback.invoke(null, "Failed to create new media stream");
            return;
        }
        getUserMediaImpl.getUserMedia(constraints, successCallback, errorCallback, mediaStream);
    }

    public void peerConnectionInit(Map configuration, int id, PCListener listener) {
        // Parsing happens on the caller's thread, so a wrongly typed configuration value throws
        // here, before anything is queued.
        PeerConnection.RTCConfiguration rtcConfiguration = parseRTCConfiguration(configuration);
        ThreadUtils.runOnExecutor(() -> {
            peerConnectionInitAsync(rtcConfiguration,id,listener);
        });
    }

    /**
     * The observer is registered only after creation. Until this task runs, calls with this id
     * find no connection and report "peerConnection is null". If createPeerConnection returns
     * null, the entry is still stored, but getPeerConnection yields null for it.
     */
    private void peerConnectionInitAsync(PeerConnection.RTCConfiguration rtcConfiguration,int id, PCListener listener) {
        PeerConnectionObserver observer = new PeerConnectionObserver(id);
        if(IS_SHITONG_PLATFORM){
            //适配师通平台SDP
            rtcConfiguration.enableDtlsSrtp = false;
        }
        PeerConnection peerConnection = mFactory.createPeerConnection(rtcConfiguration, observer);
        observer.setPeerConnection(peerConnection);
        observer.setPCListener(listener);
        synchronized (this) {
            mPeerConnectionObservers.put(id, observer);
        }
    }

    public void peerConnectionClose(int id) {
        ThreadUtils.runOnExecutor(() -> {
            peerConnectionCloseAsync(id);
        });
    }

    /**
     * The observer is closed first and then removed under the lock. When there is no observer or
     * no peer connection, the entry is left in place and only a log line is written.
     */
    private void peerConnectionCloseAsync(int id) {
        Log.d(TAG, "peerConnectionCloseAsync关闭pc:"+id);
        PeerConnectionObserver pco = mPeerConnectionObservers.get(id);
        if (pco == null || pco.getPeerConnection() == null) {
            Log.d(TAG, "peerConnectionCloseAsync() peerConnection is null");
        } else {
            pco.close();
            synchronized (this) {
                mPeerConnectionObservers.remove(id);
            }
            Log.d(TAG, "peerConnectionCloseAsync 调用 pco.close()");
        }
    }

    public void peerConnectionAddStream(String streamId, int id) {
        ThreadUtils.runOnExecutor(() -> {
            peerConnectionAddStreamAsync(streamId,id);
        });
    }

    /**
     * Logs a single failure when the observer is missing or its addStream returns false. A missing
     * local stream is logged separately and returns early.
     */
    private void peerConnectionAddStreamAsync(String streamId, int id) {
        MediaStream mediaStream = localStreams.get(streamId);
        if (mediaStream == null) {
            Log.d(TAG, "peerConnectionAddStream() mediaStream is null");
            return;
        }

        boolean ret = false;
        PeerConnectionObserver pco = mPeerConnectionObservers.get(id);
        if (pco != null) {
            ret = pco.addStream(mediaStream);
        }
        if (!ret) {
            Log.e(TAG, "peerConnectionAddStream() failed");
        }
    }

    public void peerConnectionCreateOffer(int id, Map constraints, VCCallback callback) {
        ThreadUtils.runOnExecutor(() -> {
            peerConnectionCreateOfferAsync(id,constraints,callback);
        });
    }

    /**
     * On success the callback receives a map with "sdp" and "type", for example type "offer". On
     * failure it receives false plus the message. The constraints map is applied as mandatory
     * constraints only.
     */
    private void peerConnectionCreateOfferAsync(int id, Map mandaotory, VCCallback callback) {
        PeerConnection peerConnection = getPeerConnection(id);
        if (peerConnection != null) {
            peerConnection.createOffer(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription sessionDescription) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("sdp", sessionDescription.description);
                    params.put("type", sessionDescription.type.canonicalForm());
                    callback.invoke(params);
                }

                @Override
                public void onSetSuccess() {

                }

                @Override
                public void onCreateFailure(String s) {
                    callback.invoke(false, s);
                }

                @Override
                public void onSetFailure(String s) {

                }
            }, parseMandatory(mandaotory));
        } else {
            Log.d(TAG, "peerConnectionCreateOffer() peerConnection is null");
            callback.invoke(false, "peerConnection is null");
        }
    }

    public void peerConnectionSetLocalDescription(HashMap sdpMap, int id, VCCallback callback) {
        ThreadUtils.runOnExecutor(() -> {
            peerConnectionSetLocalDescriptionAsync(sdpMap,id,callback);
        });
    }

    /**
     * sdpMap must hold String values under "type" and "sdp", and the type must be a canonical form
     * such as "offer" or "answer". The start and end logs bracket only the request, since
     * completion arrives later through the observer.
     */
    private void peerConnectionSetLocalDescriptionAsync(HashMap sdpMap, int id, VCCallback callback) {
        PeerConnection peerConnection = getPeerConnection(id);
        Log.d(TAG, "peerConnectionSetLocalDescription() start");
        if (peerConnection != null) {
            SessionDescription sdp = new SessionDescription(
                    SessionDescription.Type.fromCanonicalForm((String) sdpMap.get("type")),
                    (String) sdpMap.get("sdp")
            );
            peerConnection.setLocalDescription(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription sdp) {

                }

                @Override
                public void onSetSuccess() {
                    // Only the set outcome is forwarded. The create callbacks are not used for
                    // setLocalDescription.
                    callback.invoke(true);
                }

                @Override
                public void onCreateFailure(String s) {

                }

                @Override
                public void onSetFailure(String s) {
                    callback.invoke(false, s);
                }
            }, sdp);
        } else {
            Log.d(TAG, "peerConnectionSetLocalDescription() peerConnection is null");
            callback.invoke(false, "peerConnection is null");
        }

        Log.d(TAG, "peerConnectionSetLocalDescription() end");
    }

    public void peerConnectionSetRemoteDescription(HashMap sdpMap, int id, VCCallback callback) {
        ThreadUtils.runOnExecutor(() -> {
            peerConnectionSetRemoteDescriptionAsync(sdpMap,id,callback);
        });
    }

    /**
     * Mirrors the local variant. The callback gets true on success or false plus the message, and
     * the same "peerConnection is null" reply when the id is unknown.
     */
    private void peerConnectionSetRemoteDescriptionAsync(HashMap sdpMap, int id, VCCallback callback) {
        PeerConnection peerConnection = getPeerConnection(id);

        Log.d(TAG, "peerConnectionSetRemoteDescription() start");
        if (peerConnection != null) {
            SessionDescription sdp = new SessionDescription(
                    SessionDescription.Type.fromCanonicalForm((String) sdpMap.get("type")),
                    (String) sdpMap.get("sdp")
            );
            peerConnection.setRemoteDescription(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription sessionDescription) {

                }

                @Override
                public void onSetSuccess() {
                    callback.invoke(true);

                }

                @Override
                public void onCreateFailure(String s) {

                }

                @Override
                public void onSetFailure(String s) {
                    callback.invoke(false, s);
                }
            }, sdp);
        } else {
            Log.d(TAG, "peerConnectionSetRemoteDescription() peerConnection is null");
            callback.invoke(false, "peerConnection is null");
        }

        Log.d(TAG, "peerConnectionSetRemoteDescription() end");
    }

    /**
     * 摄像头采集分辨率调用此函数
     */
    public void adaptVideoSourceOutputFormat(String videoSourceType, int width, int height, int fps) {
        // Synchronous delegation to GetUserMediaImpl on the caller's thread.
        getUserMediaImpl.adaptVideoSourceOutputFormat(videoSourceType, width, height,fps);
    }

    /**
     * set码率 帧率
     */
    public void setStreamParameters(int pcId, long ssrc, int bitrate, int framerate) {
        // Walks every sender of the connection and updates only encodings whose ssrc equals the
        // argument. Any exception is caught and logged, which abandons the remaining senders.
        try {
            PeerConnection peerConnection = getPeerConnection(pcId);
            if (peerConnection != null) {
                List<RtpSender> senders  = peerConnection.getSenders();
                if(senders!=null){
                    for (RtpSender sender : senders) {
                        RtpParameters parameters = sender.getParameters();
                        if (parameters != null) {
                            List<RtpParameters.Encoding> encodings = parameters.encodings;
                            if(encodings!=null){
                                for (RtpParameters.Encoding encode: encodings) {
                                    if(encode.ssrc == ssrc){
                                        // The bitrate argument is scaled by 1000 for the max and
                                        // by 500 for the min. For example, 800 gives a max of
                                        // 800000 bps and a min of 400000 bps. The log line prints
                                        // these as 400 and 800 in the input's units.
                                        encode.minBitrateBps = bitrate * 500;
                                        encode.maxBitrateBps = bitrate * 1000;
                                        encode.maxFramerate = framerate;
                                        // Parameters are written back once per matching encoding,
                                        // not once per sender.
                                        sender.setParameters(parameters);
                                        Log.i(TAG, "setStreamParameters pcID:"+pcId + " ssrc:"+ssrc + " min bitrate:"+(bitrate/2) + " max bitrate:"+bitrate + " max framerate:"+framerate);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,"setStreamParameters Exception :"+e.toString());
        }
    }

    /**
     * Only schedules one release task per key, so streams are still present when this returns.
     * Removal happens later on the executor.
     */
    public synchronized void mediaStreamReleaseAll(){
        Set<String> keys = localStreams.keySet();
        Iterator<String> iterator = keys.iterator();
        try {
            while (iterator.hasNext()){
                String key = iterator.next();
                mediaStreamRelease(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void mediaStreamRelease(String id) {
        ThreadUtils.runOnExecutor(() -> {
            mediaStreamReleaseAsync(id);
        });
    }

    /**
     * Order matters here. Tracks are released first, through a direct call rather than a queued
     * one, because mediaStreamTrackReleaseAsync looks the stream up in localStreams. Only after
     * that is the stream removed from the map, detached from every peer connection, and disposed.
     */
    private void mediaStreamReleaseAsync(String id) {
        Log.i(TAG, "mediaStreamReleaseAsync()开始释放localStream：streamId:" + id);
        MediaStream mediaStream = null;
        if (id != null) {
            mediaStream = localStreams.get(id);
        }

        if (mediaStream == null) {
            Log.d(TAG, "mediaStreamRelease() stream is null");
            return;
        }

        // Remove and dispose the tracks from the RTCMediaStream.
        List<MediaStreamTrack> tracks
                = new ArrayList<>(
                mediaStream.audioTracks.size() + mediaStream.videoTracks.size());

        tracks.addAll(mediaStream.audioTracks);
        tracks.addAll(mediaStream.videoTracks);

        for (MediaStreamTrack track : tracks) {
            String trackId = track.id();
            mediaStreamTrackReleaseAsync(id,trackId);
        }
        localStreams.remove(id);
        for (int i = 0, size = mPeerConnectionObservers.size(); i < size; i++) {
            PeerConnectionObserver pco = mPeerConnectionObservers.valueAt(i);
            pco.removeStream(mediaStream);
        }
        mediaStream.dispose();
    }

    public void mediaStreamTrackRelease(String streamId, String id) {
        ThreadUtils.runOnExecutor(() -> {
            mediaStreamTrackReleaseAsync(streamId,id);
        });
    }

    /**
     * Tracks known to GetUserMediaImpl are stopped before removal. Tracks found only in the
     * stream's own lists are removed and disposed without that stop. Disposing an already-disposed
     * track is reduced to a log line.
     */
    private void mediaStreamTrackReleaseAsync(String streamId, String id) {
        Log.i(TAG, "mediaStreamTrackReleaseAsync()开始释放streamId:" + streamId + "trackId:" + id );
        MediaStream mediaStream = localStreams.get(streamId);
        if (mediaStream == null) {
            Log.d(TAG, "mediaStreamTrackRelease() stream is null");
            return;
        }
        MediaStreamTrack track = getLocalTrack(id);
        if (track == null) {
            track = getLocalTrack(mediaStream, id);
            if (track == null) {
                Log.d(TAG, "mediaStreamTrackRelease() No local MediaStreamTrack with id " + id);
                return;
            }
        } else {
            mediaStreamTrackStop(id);
        }
        try {
            String kind = track.kind();

            // The kind string picks the cast for removeTrack. Other kinds skip removal but are
            // still disposed.
            if ("audio".equals(kind)) {
                mediaStream.removeTrack((AudioTrack) track);
            } else if ("video".equals(kind)) {
                mediaStream.removeTrack((VideoTrack) track);
            }
            track.dispose();
        } catch (java.lang.IllegalStateException e) {
            Log.d(TAG, "MediaStreamTrack has been disposed.");
        }
    }

    public void mediaStreamTrackSetEnabled(String id, boolean enabled, boolean sendImage) {
        mediaStreamTrackSetEnabledAsync(id,enabled,sendImage);
    }

    /**
     * Runs on the caller's thread. It acts only when the enabled state actually changes, so
     * repeated calls with the same value do nothing, including the GetUserMediaImpl notification.
     */
    private void mediaStreamTrackSetEnabledAsync(String id, boolean enabled, boolean sendImage) {
        MediaStreamTrack track = getLocalTrack(id);
        if (track == null) {
            Log.d(TAG, "mediaStreamTrackSetEnabled() track is null");
        } else if (track.enabled() != enabled) {
            track.setEnabled(enabled);
            getUserMediaImpl.mediaStreamTrackSetEnabled(id,enabled,sendImage);
        }
    }

    public void mediaStreamTrackUpdateImage(String id,Bitmap bmp) {
        ThreadUtils.runOnExecutor(() -> {
            mediaStreamTrackUpdateImageAsync(id,bmp);
        });
    }

    /**
     * Forwards the bitmap only when GetUserMediaImpl knows the track id. Otherwise it only logs.
     */
    private void mediaStreamTrackUpdateImageAsync(String id,Bitmap bmp) {
        MediaStreamTrack track = getLocalTrack(id);
        if (track == null) {
            Log.d(TAG, "mediaStreamTrackSetEnabled() track is null");
        } else {
            getUserMediaImpl.mediaStreamTrackUpdateImage(id,bmp);
        }
    }

    public void mediaStreamTrackUpdateBitmap(String id, Bitmap bitmap) {
        ThreadUtils.runOnExecutor(() -> {
            mediaStreamTrackUpdateBitmapAsync(id,bitmap);
        });
    }

    /**
     * Same guard as the image update. Unknown track ids are logged and ignored.
     */
    private void mediaStreamTrackUpdateBitmapAsync(String id, Bitmap bitmap) {
        MediaStreamTrack track = getLocalTrack(id);
        if (track == null) {
            Log.d(TAG, "mediaStreamTrackSetEnabled() track is null");
        } else {
            getUserMediaImpl.mediaStreamTrackUpdateBitmap(id,bitmap);
        }
    }

    public void peerConnectionGetStats(int id, VCCallback callback) {
        ThreadUtils.runOnExecutor(() -> {
            peerConnectionGetStatsAsync(id,callback);
        });
    }

    /**
     * When the id has no connection, the callback is never invoked, so callers must not wait on it
     * in that case.
     */
    private void peerConnectionGetStatsAsync(int id, VCCallback callback) {
        PeerConnectionObserver pco = mPeerConnectionObservers.get(id);
        if (pco == null || pco.getPeerConnection() == null) {
            Log.d(TAG, "peerConnectionGetStats() peerConnection is null");
        } else {
            pco.getStats(callback);
        }
    }

    /**
     * Switches only when GetUserMediaImpl knows the track. Unknown ids are ignored without a log.
     */
    public void mediaStreamTrackSwitchCamera(String id) {
        MediaStreamTrack track = getLocalTrack(id);
        if (track != null) {
            getUserMediaImpl.switchCamera(id);
        }
    }

    /**
     * Same guard as above, with a specific camera device name passed on to GetUserMediaImpl.
     */
    public void mediaStreamTrackSwitchCamera(String id,String deviceName) {
        MediaStreamTrack track = getLocalTrack(id);
        if (track != null) {
            getUserMediaImpl.switchCamera(id,deviceName);
        }
    }

    /**
     * Synchronous delegation. mediaStreamTrackReleaseAsync also calls this before removing a known
     * track.
     */
    public void mediaStreamTrackStop(String trackId) {
        getUserMediaImpl.mediaStreamTrackStop(trackId);
    }

    /**
     * Every entry of the map becomes a mandatory constraint. No optional constraints are produced
     * here.
     */
    private MediaConstraints parseMandatory(Map mandaotory) {
        MediaConstraints mediaConstraints = new MediaConstraints();
        parseConstraints(mandaotory, mediaConstraints.mandatory);
        return mediaConstraints;
    }

    /**
     * Locked because it reads the SparseArray that peerConnectionInitAsync and
     * peerConnectionCloseAsync modify.
     */
    synchronized PeerConnection getPeerConnection(int id) {
        PeerConnectionObserver pco = mPeerConnectionObservers.get(id);
        return (pco == null) ? null : pco.getPeerConnection();
    }

    /**
     * Copies each entry as a key-value pair in the map's iteration order. Values are expected to
     * be Strings.
     */
    private void parseConstraints(
            Map<String,String> src,
            List<MediaConstraints.KeyValuePair> dst) {
        for (Map.Entry<String,String> o : src.entrySet()) {
            dst.add(new MediaConstraints.KeyValuePair(o.getKey(), o.getValue()));
        }
    }
    /**
     * Searches local streams first, then each observer's remoteStreams in SparseArray order, which
     * is ascending id. The first match wins, and null is returned when no stream has the tag.
     */
    public synchronized MediaStream getStreamForReactTag(String streamReactTag) {
        MediaStream stream = localStreams.get(streamReactTag);
        if (stream == null) {
            int size = mPeerConnectionObservers.size();
            for (int i = 0; i < size; i++) {
                PeerConnectionObserver pco = mPeerConnectionObservers.valueAt(i);

                stream = pco.remoteStreams.get(streamReactTag);
                if (stream != null) {
                    break;
                }
            }
        }
        return stream;
    }

    /**
     * Looks up a local {@link MediaStreamTrack} by its id through {@link GetUserMediaImpl}.
     *
     * @param trackId The ID of the {@code MediaStreamTrack} to return.
     * @return The matching track, or {@code null} if none is known.
     */
    MediaStreamTrack getLocalTrack(String trackId) {
        // A null result means GetUserMediaImpl does not know the id. mediaStreamTrackReleaseAsync
        // then falls back to scanning the stream's own tracks.
        return getUserMediaImpl.getTrack(trackId);
    }

    /**
     * Scans audio tracks before video tracks and returns the first id match, or null.
     */
    private static MediaStreamTrack getLocalTrack(
            MediaStream localStream,
            String trackId) {
        for (AudioTrack track : localStream.audioTracks) {
            if (track.id().equals(trackId)) {
                return track;
            }
        }
        for (VideoTrack track : localStream.videoTracks) {
            if (track.id().equals(trackId)) {
                return track;
            }
        }
        return null;
    }

    /**
     * "mandatory" must be a Map, and "optional" must be an ArrayList whose Map elements are merged
     * into the optional list. For example, {"optional":[{"a":"1"},"x"]} yields one optional pair,
     * because the non-Map "x" is skipped.
     */
    MediaConstraints parseMediaConstraints(Map constraints) {
        MediaConstraints mediaConstraints = new MediaConstraints();
        if (constraints.get("mandatory") != null
                && constraints.get("mandatory") instanceof Map) {
            parseConstraints(
                    (Map)constraints.get("mandatory"),
                    mediaConstraints.mandatory);
        } else {
            Log.d(TAG, "mandatory constraints are not a map");
        }

        if (constraints.get("optional") != null
                && constraints.get("optional") instanceof ArrayList) {
            ArrayList v = (ArrayList) constraints.get("optional");
            int size = v.size();
            for (int i = 0; i < size; i++) {
                if (v.get(i) instanceof Map) {
                    parseConstraints(
                            (Map) v.get(i),
                            mediaConstraints.optional);
                }
            }
        } else {
            Log.d(TAG, "optional constraints are not an array");
        }


        return mediaConstraints;
    }

    /**
     * A null map gives an empty ICE server list and library defaults. Each recognised key is cast
     * directly, so a value of the wrong type throws ClassCastException. Unrecognised string values
     * leave the default untouched.
     */
    private PeerConnection.RTCConfiguration parseRTCConfiguration(Map map) {

        List<PeerConnection.IceServer> iceServers = null;
        ArrayList iceServersArray = null;
        if(map != null) {
            iceServersArray = (ArrayList) map.get("iceServers");
        }
        iceServers = createIceServers(iceServersArray);
        PeerConnection.RTCConfiguration conf = new PeerConnection.RTCConfiguration(iceServers);
        String v;
        if(map != null) {
            if (map.get("iceTransportPolicy") != null) {
                v = (String) map.get("iceTransportPolicy");
                if (v != null) {
                    switch (v) {
                        case "all":
                            conf.iceTransportsType = PeerConnection.IceTransportsType.ALL;
                            break;
                        case "relay":
                            conf.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
                            break;
                        case "nohost":
                            conf.iceTransportsType = PeerConnection.IceTransportsType.NOHOST;
                            break;
                        case "none":
                            conf.iceTransportsType = PeerConnection.IceTransportsType.NONE;
                            break;
                        default:
                            break;
                    }
                }
            }
            if (map.get("bundlePolicy") != null) {
                v = (String) map.get("bundlePolicy");
                if (v != null) {
                    switch (v) {
                        case "balanced":
                            conf.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
                            break;
                        case "max-compat":
                            conf.bundlePolicy = PeerConnection.BundlePolicy.MAXCOMPAT;
                            break;
                        case "max-bundle":
                            conf.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // When bundlePolicy is absent, BALANCED is set explicitly rather than left at the
                // library default.
                conf.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
            }
            if (map.get("rtcpMuxPolicy") != null) {
                v = (String) map.get("rtcpMuxPolicy");
                if (v != null) {
                    switch (v) {
                        case "negotiate":
                            conf.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
                            break;
                        case "require":
                            conf.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
                            break;
                        default:
                            break;
                    }
                }
            }
            if (map.get("iceCandidatePoolSize") != null) {
                // Only positive pool sizes are applied, so 0 or a negative value keeps the
                // default.
                int v1 = (int) map.get("iceCandidatePoolSize");
                if (v1 > 0) {
                    conf.iceCandidatePoolSize = v1;
                }
            }
            if (map.get("tcpCandidatePolicy") != null) {
                v = (String) map.get("tcpCandidatePolicy");
                if (v != null) {
                    switch (v) {
                        case "enabled":
                            conf.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
                            break;
                        case "disabled":
                            conf.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
                            break;
                        default:
                            break;
                    }
                }
            }

            if (map.get("disableH264HWDecoder") != null) {
                String v1 = (String) map.get("disableH264HWDecoder");
                // Only the exact string "enabled" applies the field trial.
                if (v1 != null && v1.equals("enabled")) {
                    // This initializes field trials process-wide on the factory side. It does not
                    // change this configuration object, so it affects more than the connection
                    // being created.
                    PeerConnectionFactory.initializeFieldTrials("WebRTC-disableH264HWDecoder/Enabled/");
                }
            }

            if (map.get("candidateNetworkPolicy") != null) {
                v = (String) map.get("candidateNetworkPolicy");
                if (v != null) {
                    switch (v) {
                        case "all":
                            conf.candidateNetworkPolicy = PeerConnection.CandidateNetworkPolicy.ALL;
                            break;
                        case "low_cost":
                            conf.candidateNetworkPolicy = PeerConnection.CandidateNetworkPolicy.LOW_COST;
                            break;
                        default:
                            break;
                    }
                }
            }
            if (map.get("keyType") != null) {
                v = (String) map.get("keyType");
                if (v != null) {
                    switch (v) {
                        case "RSA":
                            conf.keyType = PeerConnection.KeyType.RSA;
                            break;
                        case "ECDSA":
                            conf.keyType = PeerConnection.KeyType.ECDSA;
                            break;
                        default:
                            break;
                    }
                }
            }
            if (map.get("continualGatheringPolicy") != null) {
                v = (String) map.get("continualGatheringPolicy");
                if (v != null) {
                    switch (v) {
                        case "gather_once":
                            conf.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
                            break;
                        case "gather_continually":
                            conf.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
                            break;
                        default:
                            break;
                    }
                }
            }

            if (map.get("audioJitterBufferMaxPackets") != null) {
                int v1 = (int) map.get("audioJitterBufferMaxPackets");
                // Only positive values are applied, like the pool size above.
                if (v1 > 0) {
                    conf.audioJitterBufferMaxPackets = v1;
                }
            }

            if (map.get("iceConnectionReceivingTimeout") != null) {
                int v1 = (int) map.get("iceConnectionReceivingTimeout");
                // The two integer settings below are applied as given, with no range check.
                conf.iceConnectionReceivingTimeout = v1;
            }

            if (map.get("iceBackupCandidatePairPingInterval") != null) {
                int v1 = (int) map.get("iceBackupCandidatePairPingInterval");
                conf.iceBackupCandidatePairPingInterval = v1;
            }
            if (map.get("audioJitterBufferFastAccelerate") != null) {
                // Boolean options are unboxed directly, so a non-Boolean value throws.
                boolean v1 = (boolean) map.get("audioJitterBufferFastAccelerate");
                conf.audioJitterBufferFastAccelerate = v1;
            }

            if (map.get("pruneTurnPorts") != null) {
                boolean v1 = (boolean) map.get("pruneTurnPorts");
                conf.pruneTurnPorts = v1;
            }
            if (map.get("presumeWritableWhenFullyRelayed") != null) {
                boolean v1 = (boolean) map.get("presumeWritableWhenFullyRelayed");
                conf.presumeWritableWhenFullyRelayed = v1;
            }
        }

        return conf;
    }
    /**
     * Each element's toString becomes one ICE server URL, in list order. A null list yields an
     * empty, non-null list.
     */
    private List<PeerConnection.IceServer> createIceServers(
            ArrayList iceServersArray) {
        int size = (iceServersArray == null) ? 0 : iceServersArray.size();
        List<PeerConnection.IceServer> iceServers = new ArrayList<>(size);
        if (iceServersArray != null) {
            for (int i = 0; i < iceServersArray.size(); i++) {
                iceServers.add(new PeerConnection.IceServer(iceServersArray.get(i).toString()));
            }
        }

        return iceServers;
    }
}
