// Stand-in for the Android WebRTC library's org.webrtc.VideoDecoderFactory; the stand-in engine offers a fixed
// codec list and asks its factory for nothing.
package org.webrtc;

public interface VideoDecoderFactory {
}
