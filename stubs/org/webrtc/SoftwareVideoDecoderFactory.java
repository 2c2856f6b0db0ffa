// Stand-in for the Android WebRTC library's org.webrtc.SoftwareVideoDecoderFactory (VP8 and VP9 in software).
package org.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}
