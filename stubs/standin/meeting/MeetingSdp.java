// Stand-in meeting server (the MCU behind com.selbemex): writes the answer to a participant's SDP
// offer. No media is relayed: the answer takes the offer's sections and codecs, turns the
// direction round, and lists the streams the server sends (a mixed audio and a mixed video stream
// to a call that receives them).
package standin.meeting;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

final class MeetingSdp {
    private static final SecureRandom random = new SecureRandom();

    private MeetingSdp() {
    }

    /** Null when the offer is no SDP with a media section. */
    static String answer(String offer, long audioSsrc, long videoSsrc, long videoRtxSsrc) {
        if (offer == null || !offer.startsWith("v=0")) {
            return null;
        }
        List<List<String>> sections = new ArrayList<>();
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) {
                sections.add(new ArrayList<>());
            }
            if (!sections.isEmpty() && !line.isEmpty()) {
                sections.get(sections.size() - 1).add(line);
            }
        }
        if (sections.isEmpty()) {
            return null;
        }
        String ufrag = randomString(8), pwd = randomString(24), fingerprint = randomFingerprint();
        StringBuilder mids = new StringBuilder();
        StringBuilder body = new StringBuilder();
        for (List<String> section : sections) {
            String[] m = section.get(0).split(" ");
            if (m.length < 4) {
                return null;
            }
            String kind = m[0].substring(2);
            String mid = kind;
            String direction = "sendrecv";
            boolean dtls = false, crypto = false;
            for (String l : section) {
                if (l.startsWith("a=mid:")) mid = l.substring(6);
                if (l.equals("a=sendrecv") || l.equals("a=sendonly") || l.equals("a=recvonly") || l.equals("a=inactive")) {
                    direction = l.substring(2);
                }
                dtls |= l.startsWith("a=fingerprint:");
                crypto |= l.startsWith("a=crypto:");
            }
            boolean offerReceives = direction.equals("sendrecv") || direction.equals("recvonly");
            boolean offerSends = direction.equals("sendrecv") || direction.equals("sendonly");
            mids.append(' ').append(mid);
            line(body, section.get(0).replaceFirst("^m=(\\S+) \\d+", "m=$1 9"));
            line(body, "c=IN IP4 127.0.0.1");
            line(body, "a=rtcp:9 IN IP4 0.0.0.0");
            line(body, "a=candidate:1 1 udp 2130706431 127.0.0.1 " + (30000 + random.nextInt(10000)) + " typ host generation 0");
            line(body, "a=ice-ufrag:" + ufrag);
            line(body, "a=ice-pwd:" + pwd);
            if (dtls) {
                line(body, "a=fingerprint:sha-256 " + fingerprint);
                line(body, "a=setup:active");
            }
            line(body, "a=mid:" + mid);
            line(body, "a=" + (offerReceives && offerSends ? "sendrecv" : offerReceives ? "sendonly" : offerSends ? "recvonly" : "inactive"));
            line(body, "a=rtcp-mux");
            if (crypto) {
                line(body, "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:" + randomString(40));
            }
            for (String l : section) {
                if (l.startsWith("a=rtpmap:") || l.startsWith("a=fmtp:") || l.startsWith("a=rtcp-fb:")) {
                    line(body, l);
                }
            }
            if (offerReceives && kind.equals("audio")) {
                ssrc(body, audioSsrc, "mcu-audio");
            } else if (offerReceives && kind.equals("video")) {
                line(body, "a=ssrc-group:FID " + videoSsrc + " " + videoRtxSsrc);
                ssrc(body, videoSsrc, "mcu-video");
                ssrc(body, videoRtxSsrc, "mcu-video");
            }
        }
        StringBuilder sdp = new StringBuilder();
        line(sdp, "v=0");
        line(sdp, "o=- " + (random.nextLong() & Long.MAX_VALUE) + " 1 IN IP4 127.0.0.1");
        line(sdp, "s=-");
        line(sdp, "t=0 0");
        line(sdp, "a=group:BUNDLE" + mids);
        line(sdp, "a=msid-semantic: WMS mcu");
        return sdp.append(body).toString();
    }

    private static void ssrc(StringBuilder sb, long ssrc, String track) {
        line(sb, "a=ssrc:" + ssrc + " cname:mcu");
        line(sb, "a=ssrc:" + ssrc + " msid:mcu " + track);
    }

    private static void line(StringBuilder sb, String line) {
        sb.append(line).append("\r\n");
    }

    static String randomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String randomFingerprint() {
        byte[] b = new byte[32];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            sb.append(i == 0 ? "" : ":").append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }
}
