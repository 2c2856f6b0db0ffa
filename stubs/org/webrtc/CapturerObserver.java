// Stand-in for the Android WebRTC library's org.webrtc.CapturerObserver: where a capturer
// delivers its frames (a VideoSource's observer).
package org.webrtc;

public interface CapturerObserver {
    void onFrameCaptured(VideoFrame frame);
}
