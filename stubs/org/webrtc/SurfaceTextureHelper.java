// Stand-in for the Android WebRTC library's org.webrtc.SurfaceTextureHelper; the capturers here
// take frames from memory and are given none.
package org.webrtc;

public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }
}
