// Stand-in for the Android WebRTC library's org.webrtc.PeerConnectionFactory. No engine is
// rebuilt: it makes the stand-in streams, tracks, sources and peer connections, and keeps the
// field trials and codec factories it was given (the H.264 codecs it offers follow the encoder
// factory, as a hardware factory offers H.264 and the software one does not).
package org.webrtc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnectionFactory {
    private static volatile boolean initialized;
    private static volatile String fieldTrials = "";

    public static class InitializationOptions {
        final Context applicationContext;
        final boolean enableInternalTracer;
        final String fieldTrials;

        private InitializationOptions(Context applicationContext, boolean enableInternalTracer, String fieldTrials) {
            this.applicationContext = applicationContext;
            this.enableInternalTracer = enableInternalTracer;
            this.fieldTrials = fieldTrials;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;
            private boolean enableInternalTracer;
            private String fieldTrials = "";

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public Builder setEnableInternalTracer(boolean enableInternalTracer) {
                this.enableInternalTracer = enableInternalTracer;
                return this;
            }

            public Builder setFieldTrials(String fieldTrials) {
                this.fieldTrials = fieldTrials;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext, enableInternalTracer, fieldTrials);
            }
        }
    }

    public static class Builder {
        private VideoEncoderFactory encoderFactory;
        private VideoDecoderFactory decoderFactory;

        private Builder() {
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory encoderFactory) {
            this.encoderFactory = encoderFactory;
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory decoderFactory) {
            this.decoderFactory = decoderFactory;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException(
                        "PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            return new PeerConnectionFactory(encoderFactory, decoderFactory);
        }
    }

    public static void initialize(InitializationOptions options) {
        fieldTrials = options.fieldTrials == null ? "" : options.fieldTrials;
        initialized = true;
    }

    public static void initializeFieldTrials(String trials) {
        fieldTrials = trials == null ? "" : trials;
    }

    static String fieldTrials() {
        return fieldTrials;
    }

    public static Builder builder() {
        return new Builder();
    }

    final VideoEncoderFactory encoderFactory;
    final VideoDecoderFactory decoderFactory;
    /** Where peer connections call their observers back, as the engine's signaling thread does. */
    final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "signaling_thread");
        t.setDaemon(true);
        return t;
    });

    private PeerConnectionFactory(VideoEncoderFactory encoderFactory, VideoDecoderFactory decoderFactory) {
        this.encoderFactory = encoderFactory;
        this.decoderFactory = decoderFactory;
    }

    /** Video codecs offered, as "name" or "name profile-level-id". */
    List<String> videoCodecs() {
        List<String> codecs = new ArrayList<>();
        codecs.add("VP8");
        codecs.add("VP9");
        if (encoderFactory instanceof DefaultVideoEncoderFactory) {
            if (((DefaultVideoEncoderFactory) encoderFactory).enableH264HighProfile) {
                codecs.add("H264 640c1f");
            }
            codecs.add("H264 42e01f");
        }
        return codecs;
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
                                               PeerConnection.Observer observer) {
        return new PeerConnection(this, rtcConfig, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource(isScreencast);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }
}
