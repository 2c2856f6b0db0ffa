// Stand-in for the Android WebRTC library's org.webrtc.VideoSink: a renderer of a track's frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
