// Stand-in for the Android WebRTC library's org.webrtc.BitrateAdjuster (package-private there
// too): what an encoder asks for its target bitrate and frame rate.
package org.webrtc;

interface BitrateAdjuster {
    void setTargets(int targetBitrateBps, int targetFps);

    void reportEncodedFrame(int size);

    int getAdjustedBitrateBps();

    int getCodecConfigFramerate();
}
