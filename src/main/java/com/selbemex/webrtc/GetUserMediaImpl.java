package com.selbemex.webrtc;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.text.TextUtils;
import android.util.Log;

import com.selbemex.SELBEMEXPreferences;
import com.selbemex.callbacks.VCCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.FileVideoCapturer;
import org.webrtc.ImageFileCapturer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RawH264Capturer;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Makes RTCManager's local tracks from getUserMedia constraints and keeps each track with the
 * capturer that feeds it.
 * <p>
 * The video constraint's "mediaSource" picks the capturer: "camera" (the camera facing as
 * "facingMode" asks), "imageCamera" (the image at "filePath" in the camera's place), "image" (the
 * "bitmap"), "screen" (after the screen-capture permission), "videoFile" ("filePath"), "rawH264"
 * (RTCManager's queue of H.264 units) or "HDMI_IN" (no capturer: the HDMI card encodes itself).
 * <p>
 * A camera or image-camera call, or one without video, gets its video track (the preview) in the
 * given stream and, for sending, a big stream (the audio track and a video track at the up size,
 * "bigVideo") and, with multistream, a small stream (a video track at the small size,
 * "smallVideo"), all fed by the one capturer; each track is in one stream only. Success gets
 * (stream id, [audio track, video track], big stream id, small stream id or ""). Any other source
 * gets (stream id, video track).
 */
class GetUserMediaImpl {

    private static final String TAG = "GetUserMediaImpl";
    private static final int SCREEN_CAPTURE_REQUEST = 0x5c5e;

    private final Context context;
    private Context activity;
    private final Camera1Enumerator cameraEnumerator = new Camera1Enumerator();
    private final Map<String, TrackPrivate> tracks = new ConcurrentHashMap<>();
    private final Map<String, VideoSource> namedSources = new ConcurrentHashMap<>();
    private final Map<VideoCapturer, List<CapturerObserver>> capturerObservers = new ConcurrentHashMap<>();

    private static class TrackPrivate {
        final MediaStreamTrack track;
        final VideoSource source;
        final VideoCapturer capturer;
        final int width, height, fps;

        TrackPrivate(MediaStreamTrack track, VideoSource source, VideoCapturer capturer, int width, int height, int fps) {
            this.track = track;
            this.source = source;
            this.capturer = capturer;
            this.width = width;
            this.height = height;
            this.fps = fps;
        }
    }

    GetUserMediaImpl(Context context) {
        this.context = context;
    }

    void setActivity(Context activity) {
        this.activity = activity;
    }

    String[] getCameraDevices() {
        return cameraEnumerator.getDeviceNames();
    }

    /** The capture devices: each camera ({kind, facing, label, deviceId}) and the microphone. */
    List<Map<String, String>> mediaStreamTrackGetSources() {
        List<Map<String, String>> sources = new ArrayList<>();
        String[] names = cameraEnumerator.getDeviceNames();
        for (int i = 0; i < names.length; i++) {
            Map<String, String> camera = new HashMap<>();
            camera.put("kind", "video");
            camera.put("facing", cameraEnumerator.isFrontFacing(names[i]) ? "front" : "back");
            camera.put("label", names[i]);
            camera.put("deviceId", String.valueOf(i));
            sources.add(camera);
        }
        Map<String, String> audio = new HashMap<>();
        audio.put("kind", "audio");
        audio.put("label", "Audio");
        audio.put("deviceId", "audio-1");
        sources.add(audio);
        return sources;
    }

    MediaStreamTrack getTrack(String trackId) {
        TrackPrivate t = trackId == null ? null : tracks.get(trackId);
        return t == null ? null : t.track;
    }

    void getUserMedia(Map constraints, VCCallback successCallback, VCCallback errorCallback, MediaStream mediaStream) {
        Object video = constraints.get("video");
        Map mandatory = video instanceof Map && ((Map) video).get("mandatory") instanceof Map
                ? (Map) ((Map) video).get("mandatory") : null;
        String mediaSource = mandatory == null ? null : (String) mandatory.get("mediaSource");
        if ("screen".equals(mediaSource)) {
            requestScreenCapture(constraints, mandatory, successCallback, errorCallback, mediaStream);
        } else {
            makeTracks(constraints, mandatory, null, successCallback, errorCallback, mediaStream);
        }
    }

    private void makeTracks(Map constraints, Map mandatory, Intent screenPermission,
                            VCCallback successCallback, VCCallback errorCallback, MediaStream mediaStream) {
        RTCManager rtc = RTCManager.getInstance();
        PeerConnectionFactory factory = rtc.mFactory;
        List<MediaStreamTrack> newTracks = new ArrayList<>();
        String mediaSource = mandatory == null ? null : (String) mandatory.get("mediaSource");
        boolean mainCall = mandatory == null || "camera".equals(mediaSource) || "imageCamera".equals(mediaSource);
        AudioTrack audioTrack = null;
        AudioSource audioSource = null;
        if (Boolean.TRUE.equals(constraints.get("audio"))) {
            audioSource = factory.createAudioSource(new MediaConstraints());
            audioTrack = factory.createAudioTrack(UUID.randomUUID().toString(), audioSource);
            if (!mainCall) {
                mediaStream.addTrack(audioTrack);
            }
            tracks.put(audioTrack.id(), new TrackPrivate(audioTrack, null, null, 0, 0, 0));
            newTracks.add(audioTrack);
        }
        VideoTrack videoTrack = null;
        VideoCapturer capturer = null;
        List<CapturerObserver> observers = new ArrayList<>();
        int width = 0, height = 0, fps = 0;
        if (mandatory != null) {
            width = intOf(mandatory.get("width"));
            height = intOf(mandatory.get("height"));
            fps = intOf(mandatory.get("fps"));
            try {
                Object facingMode = ((Map) constraints.get("video")).get("facingMode");
                capturer = createCapturer(mandatory, mediaSource, facingMode, screenPermission);
            } catch (Exception e) {
                Log.e(TAG, "cannot capture " + mediaSource, e);
                if (audioTrack != null) {
                    tracks.remove(audioTrack.id());
                    if (!mainCall) {
                        mediaStream.removeTrack(audioTrack);
                    }
                    audioTrack.dispose();
                    audioSource.dispose();
                }
                errorCallback.invoke(e.getMessage());
                return;
            }
            VideoSource source = factory.createVideoSource(capturer != null && capturer.isScreencast());
            videoTrack = factory.createVideoTrack(UUID.randomUUID().toString(), source);
            mediaStream.addTrack(videoTrack);
            tracks.put(videoTrack.id(), new TrackPrivate(videoTrack, source, capturer, width, height, fps));
            observers.add(source.getCapturerObserver());
            newTracks.add(videoTrack);
        }
        rtc.localStreams.put(mediaStream.getId(), mediaStream);

        if (!mainCall) {
            startCapture(capturer, observers, width, height, fps);
            successCallback.invoke(mediaStream.getId(), videoTrack);
            return;
        }

        SELBEMEXPreferences prefs = new SELBEMEXPreferences(context);
        MediaStream bigStream = factory.createLocalMediaStream(UUID.randomUUID().toString());
        if (audioTrack != null) {
            bigStream.addTrack(audioTrack);
        }
        String smallStreamId = "";
        if (videoTrack != null) {
            bigStream.addTrack(sendTrack(factory, "bigVideo", capturer, observers,
                    prefs.getVideoWidthUp(), prefs.getVideoHeightUP(), prefs.getFpsUp()));
            if (prefs.isMultistream()) {
                MediaStream smallStream = factory.createLocalMediaStream(UUID.randomUUID().toString());
                smallStream.addTrack(sendTrack(factory, "smallVideo", capturer, observers,
                        prefs.getVideoWidthSmall(), prefs.getVideoHeightSmall(), prefs.getFpsSmall()));
                rtc.localStreams.put(smallStream.getId(), smallStream);
                smallStreamId = smallStream.getId();
            }
        }
        rtc.localStreams.put(bigStream.getId(), bigStream);
        startCapture(capturer, observers, width, height, fps);
        successCallback.invoke(mediaStream.getId(), newTracks, bigStream.getId(), smallStreamId);
    }

    private VideoTrack sendTrack(PeerConnectionFactory factory, String name, VideoCapturer capturer,
                                 List<CapturerObserver> observers, int width, int height, int fps) {
        VideoSource source = factory.createVideoSource(false);
        source.adaptOutputFormat(width, height, fps);
        namedSources.put(name, source);
        VideoTrack track = factory.createVideoTrack(UUID.randomUUID().toString(), source);
        tracks.put(track.id(), new TrackPrivate(track, source, capturer, width, height, fps));
        observers.add(source.getCapturerObserver());
        return track;
    }

    /** One capturer feeds every source of the call. */
    private void startCapture(VideoCapturer capturer, List<CapturerObserver> observers, int width, int height, int fps) {
        if (capturer == null) {
            return;
        }
        capturerObservers.put(capturer, observers);
        capturer.initialize(null, context, frame -> {
            synchronized (observers) {
                for (CapturerObserver observer : observers) {
                    observer.onFrameCaptured(frame);
                }
            }
        });
        capturer.startCapture(width, height, fps);
    }

    private VideoCapturer createCapturer(Map mandatory, String mediaSource, Object facingMode,
                                         Intent screenPermission) throws Exception {
        switch (mediaSource == null ? "" : mediaSource) {
            case "camera": {
                String[] names = cameraEnumerator.getDeviceNames();
                if (names.length == 0) {
                    return null;
                }
                String name = names[0];
                boolean front = !"environment".equals(facingMode);
                for (String n : names) {
                    if (front ? cameraEnumerator.isFrontFacing(n) : cameraEnumerator.isBackFacing(n)) {
                        name = n;
                        break;
                    }
                }
                return cameraEnumerator.createCapturer(name, null);
            }
            case "imageCamera":
                return new ImageFileCapturer((String) mandatory.get("filePath"));
            case "image":
                return new ImageFileCapturer((Bitmap) mandatory.get("bitmap"));
            case "videoFile":
                return new FileVideoCapturer((String) mandatory.get("filePath"));
            case "rawH264":
                return new RawH264Capturer(EglUtils.getRootEglBaseContext(), RTCManager.getInstance().getQueue());
            case "screen":
                return new ScreenCapturerAndroid(screenPermission, new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        Log.i(TAG, "screen capture stopped");
                    }
                });
            case "HDMI_IN":
                return null;
            default:
                throw new IOException("unknown media source " + mediaSource);
        }
    }

    /**
     * Screen capture needs the user's permission, asked through the activity set with setActivity;
     * without one, or when the user refuses, the error callback gets "canceled".
     */
    private void requestScreenCapture(Map constraints, Map mandatory, VCCallback successCallback,
                                      VCCallback errorCallback, MediaStream mediaStream) {
        if (!(activity instanceof Activity)) {
            errorCallback.invoke("canceled");
            return;
        }
        Activity a = (Activity) activity;
        a.runOnUiThread(() -> {
            ScreenPermissionFragment fragment = new ScreenPermissionFragment();
            fragment.onResult = data -> ThreadUtils.runOnExecutor(() -> {
                if (data == null) {
                    errorCallback.invoke("canceled");
                } else {
                    makeTracks(constraints, mandatory, data, successCallback, errorCallback, mediaStream);
                }
            });
            a.getFragmentManager().beginTransaction().add(fragment, "screen-capture-permission").commitAllowingStateLoss();
        });
    }

    /** A fragment without a view that asks for the screen-capture permission and removes itself. */
    public static class ScreenPermissionFragment extends Fragment {
        interface Result {
            void onResult(Intent permissionData);
        }

        Result onResult;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            MediaProjectionManager manager =
                    (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != SCREEN_CAPTURE_REQUEST) {
                return;
            }
            if (onResult != null) {
                onResult.onResult(resultCode == Activity.RESULT_OK ? data : null);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    void adaptVideoSourceOutputFormat(String videoSourceType, int width, int height, int fps) {
        VideoSource source = namedSources.get(videoSourceType);
        if (source != null) {
            source.adaptOutputFormat(width, height, fps);
        }
    }

    /** Forgets the track; its capturer stops once no other track takes its frames. */
    void mediaStreamTrackStop(String trackId) {
        TrackPrivate t = trackId == null ? null : tracks.remove(trackId);
        if (t == null) {
            return;
        }
        if (t.capturer != null && !capturerInUse(t.capturer)) {
            try {
                t.capturer.stopCapture();
            } catch (InterruptedException e) {
                Log.w(TAG, "stopCapture interrupted");
            }
            t.capturer.dispose();
            capturerObservers.remove(t.capturer);
        }
        if (t.source != null) {
            List<CapturerObserver> observers = t.capturer == null ? null : capturerObservers.get(t.capturer);
            if (observers != null) {
                synchronized (observers) {
                    observers.remove(t.source.getCapturerObserver());
                }
            }
            for (Map.Entry<String, VideoSource> e : namedSources.entrySet()) {
                if (e.getValue() == t.source) {
                    namedSources.remove(e.getKey());
                }
            }
            t.source.dispose();
        }
    }

    private boolean capturerInUse(VideoCapturer capturer) {
        for (TrackPrivate t : tracks.values()) {
            if (t.capturer == capturer) {
                return true;
            }
        }
        return false;
    }

    /** A video track that is switched off stops its capturer; switched on, it captures again. */
    void mediaStreamTrackSetEnabled(String id, boolean enabled, boolean sendImage) {
        TrackPrivate t = tracks.get(id);
        if (t == null || t.capturer == null) {
            return;
        }
        try {
            if (enabled) {
                t.capturer.startCapture(t.width, t.height, t.fps);
            } else {
                t.capturer.stopCapture();
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "stopCapture interrupted");
        }
    }

    void mediaStreamTrackUpdateImage(String id, Bitmap bitmap) {
        setImage(id, bitmap);
    }

    void mediaStreamTrackUpdateBitmap(String id, Bitmap bitmap) {
        setImage(id, bitmap);
    }

    private void setImage(String id, Bitmap bitmap) {
        TrackPrivate t = tracks.get(id);
        if (t != null && t.capturer instanceof ImageFileCapturer) {
            try {
                ((ImageFileCapturer) t.capturer).setNewBitmap(bitmap);
            } catch (IOException e) {
                Log.w(TAG, "cannot send the image: " + e.getMessage());
            }
        }
    }

    void switchCamera(String id) {
        TrackPrivate t = tracks.get(id);
        if (t != null && t.capturer instanceof CameraVideoCapturer) {
            ((CameraVideoCapturer) t.capturer).switchCamera(null);
        }
    }

    void switchCamera(String id, String deviceName) {
        TrackPrivate t = tracks.get(id);
        if (t != null && t.capturer instanceof CameraVideoCapturer && !TextUtils.isEmpty(deviceName)) {
            ((CameraVideoCapturer) t.capturer).switchCamera(null, deviceName);
        }
    }

    private static int intOf(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
