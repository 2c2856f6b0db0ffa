// Stand-in for the Android WebRTC library's org.webrtc.AudioSource (the microphone); no audio is
// captured here.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }

    public void dispose() {
    }
}
