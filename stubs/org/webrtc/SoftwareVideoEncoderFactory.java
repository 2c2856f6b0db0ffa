// Stand-in for the Android WebRTC library's org.webrtc.SoftwareVideoEncoderFactory (VP8 and VP9 in software).
package org.webrtc;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
}
