// Stand-in for the Android WebRTC library's org.webrtc.MediaStreamTrack: an id, a kind and an
// enabled flag; a disposed track refuses further use.
package org.webrtc;

public abstract class MediaStreamTrack {
    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    private final String id;
    private boolean enabled = true;
    private boolean disposed;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        checkTrackExists();
        return id;
    }

    public abstract String kind();

    public boolean enabled() {
        checkTrackExists();
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        checkTrackExists();
        enabled = enable;
        return true;
    }

    public void dispose() {
        checkTrackExists();
        disposed = true;
    }

    boolean isDisposed() {
        return disposed;
    }

    private void checkTrackExists() {
        if (disposed) {
            throw new IllegalStateException("MediaStreamTrack has been disposed.");
        }
    }
}
