// Stand-in for the Android WebRTC library's org.webrtc.VideoEncoderFactory; the stand-in engine offers a fixed
// codec list and asks its factory for nothing.
package org.webrtc;

public interface VideoEncoderFactory {
}
