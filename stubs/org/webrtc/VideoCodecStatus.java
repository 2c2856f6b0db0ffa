// Stand-in for the Android WebRTC library's org.webrtc.VideoCodecStatus: results of encoder calls.
package org.webrtc;

public enum VideoCodecStatus {
    OK,
    ERROR,
    FALLBACK_SOFTWARE,
    TIMEOUT,
    UNINITIALIZED,
    NO_OUTPUT
}
