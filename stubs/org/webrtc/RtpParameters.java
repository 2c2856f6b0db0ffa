// Stand-in for the Android WebRTC library's org.webrtc.RtpParameters: one encoding per sent
// stream, with its SSRC and the limits set on it.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {

    public static class Encoding {
        public boolean active = true;
        public Integer maxBitrateBps;
        public Integer minBitrateBps;
        public Integer maxFramerate;
        public Long ssrc;

        Encoding(Long ssrc) {
            this.ssrc = ssrc;
        }
    }

    public final List<Encoding> encodings = new ArrayList<>();
}
