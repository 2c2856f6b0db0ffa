// Stand-in for the Android WebRTC library's org.webrtc.PeerConnection (Plan B, addStream). No
// media engine: it writes offers from the streams it is given (an audio and a video section,
// each track with its SSRCs, video with an RTX pair, the codecs its factory offers), takes the
// SSRCs of the local description it is set to for its senders, gathers one host candidate once a
// local description is set, opens a remote stream for each stream the remote description lists
// (and closes those it drops), and reports stats for its senders and receivers. Observers are
// called on the factory's signaling thread.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PeerConnection {

    public enum IceGatheringState {NEW, GATHERING, COMPLETE}

    public enum IceTransportsType {NONE, RELAY, NOHOST, ALL}

    public enum BundlePolicy {BALANCED, MAXBUNDLE, MAXCOMPAT}

    public enum RtcpMuxPolicy {NEGOTIATE, REQUIRE}

    public enum TcpCandidatePolicy {ENABLED, DISABLED}

    public enum CandidateNetworkPolicy {ALL, LOW_COST}

    public enum KeyType {RSA, ECDSA}

    public enum ContinualGatheringPolicy {GATHER_ONCE, GATHER_CONTINUALLY}

    public static class IceServer {
        public final List<String> urls = new ArrayList<>();

        @Deprecated
        public IceServer(String uri) {
            urls.add(uri);
        }
    }

    public static class RTCConfiguration {
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public CandidateNetworkPolicy candidateNetworkPolicy = CandidateNetworkPolicy.ALL;
        public int audioJitterBufferMaxPackets = 50;
        public boolean audioJitterBufferFastAccelerate;
        public int iceConnectionReceivingTimeout = -1;
        public int iceBackupCandidatePairPingInterval = -1;
        public KeyType keyType = KeyType.ECDSA;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public int iceCandidatePoolSize;
        public boolean pruneTurnPorts;
        public boolean presumeWritableWhenFullyRelayed;
        public Boolean enableDtlsSrtp;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onIceGatheringChange(IceGatheringState newState);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);
    }

    private static final SecureRandom random = new SecureRandom();

    private final PeerConnectionFactory factory;
    private final RTCConfiguration config;
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<RtpSender> senders = new ArrayList<>();
    private final Map<Long, Long> rtxSsrcs = new LinkedHashMap<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    /** Remote track id to its SSRC, as the remote description lists them. */
    private final Map<String, Long> remoteSsrcs = new LinkedHashMap<>();
    private final String cname = randomString(16);
    private final String iceUfrag = randomString(4);
    private final String icePwd = randomString(24);
    private final String fingerprint = randomFingerprint();
    private final long sessionId = random.nextLong() & Long.MAX_VALUE;
    private final int candidatePort = 40000 + random.nextInt(20000);
    private int sessionVersion = 1;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceGatheringState gatheringState = IceGatheringState.NEW;
    private boolean closed;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.config = config;
        this.observer = observer;
    }

    public synchronized boolean addStream(MediaStream stream) {
        if (closed || localStreams.contains(stream)) {
            return false;
        }
        localStreams.add(stream);
        for (AudioTrack track : stream.audioTracks) {
            senders.add(new RtpSender(track, stream.getId(), newSsrc()));
        }
        for (VideoTrack track : stream.videoTracks) {
            RtpSender sender = new RtpSender(track, stream.getId(), newSsrc());
            rtxSsrcs.put(sender.getParameters().encodings.get(0).ssrc, newSsrc());
            senders.add(sender);
        }
        return true;
    }

    public synchronized void removeStream(MediaStream stream) {
        if (localStreams.remove(stream)) {
            for (RtpSender sender : new ArrayList<>(senders)) {
                if (sender.streamId().equals(stream.getId())) {
                    senders.remove(sender);
                }
            }
        }
    }

    public synchronized List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        final String sdp;
        synchronized (this) {
            if (closed) {
                post(() -> sdpObserver.onCreateFailure("PeerConnection is closed."));
                return;
            }
            sdp = writeOffer(constraints);
        }
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp)));
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        String error = null;
        boolean startGathering = false;
        synchronized (this) {
            if (closed) {
                error = "PeerConnection is closed.";
            } else if (sdp.type != SessionDescription.Type.OFFER) {
                error = "Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: kStable";
            } else if (!sdp.description.startsWith("v=0")) {
                error = "Failed to parse SessionDescription.";
            } else {
                takeLocalSsrcs(sdp.description);
                localDescription = sdp;
                startGathering = gatheringState == IceGatheringState.NEW;
            }
        }
        final String failure = error;
        post(() -> {
            if (failure != null) {
                sdpObserver.onSetFailure(failure);
            } else {
                sdpObserver.onSetSuccess();
            }
        });
        if (startGathering) {
            post(() -> setGatheringState(IceGatheringState.GATHERING));
            post(() -> setGatheringState(IceGatheringState.COMPLETE));
        }
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        String error = null;
        List<MediaStream> added = new ArrayList<>();
        List<MediaStream> removed = new ArrayList<>();
        synchronized (this) {
            if (closed) {
                error = "PeerConnection is closed.";
            } else if (sdp.type != SessionDescription.Type.ANSWER || localDescription == null) {
                error = "Failed to set remote " + sdp.type.canonicalForm() + " sdp: Called in wrong state: kStable";
            } else if (sdp.description == null || !sdp.description.startsWith("v=0") || !sdp.description.contains("m=")) {
                error = "Failed to parse SessionDescription.";
            } else {
                remoteDescription = sdp;
                takeRemoteStreams(sdp.description, added, removed);
            }
        }
        final String failure = error;
        post(() -> {
            for (MediaStream stream : removed) {
                observer.onRemoveStream(stream);
            }
            for (MediaStream stream : added) {
                observer.onAddStream(stream);
            }
            if (failure != null) {
                sdpObserver.onSetFailure(failure);
            } else {
                sdpObserver.onSetSuccess();
            }
        });
    }

    public void getStats(final RTCStatsCollectorCallback callback) {
        final RTCStatsReport report;
        synchronized (this) {
            report = collectStats();
        }
        post(() -> callback.onStatsDelivered(report));
    }

    public synchronized IceGatheringState iceGatheringState() {
        return gatheringState;
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public void close() {
        synchronized (this) {
            closed = true;
        }
    }

    public void dispose() {
        synchronized (this) {
            closed = true;
            localStreams.clear();
            senders.clear();
            for (MediaStream stream : remoteStreams.values()) {
                stream.dispose();
            }
            remoteStreams.clear();
        }
    }

    // ---- SDP ----

    private String writeOffer(MediaConstraints constraints) {
        boolean sendAudio = false, sendVideo = false;
        for (RtpSender sender : senders) {
            if (sender.track() instanceof AudioTrack) {
                sendAudio = true;
            } else {
                sendVideo = true;
            }
        }
        String recvAudio = constraints == null ? null : constraints.find("OfferToReceiveAudio");
        String recvVideo = constraints == null ? null : constraints.find("OfferToReceiveVideo");
        boolean audio = sendAudio || "true".equals(recvAudio);
        boolean video = sendVideo || "true".equals(recvVideo);
        boolean dtls = config.enableDtlsSrtp == null || config.enableDtlsSrtp;
        String profile = dtls ? "UDP/TLS/RTP/SAVPF" : "RTP/SAVPF";

        StringBuilder sb = new StringBuilder();
        line(sb, "v=0");
        line(sb, "o=- " + sessionId + " " + (sessionVersion++) + " IN IP4 127.0.0.1");
        line(sb, "s=-");
        line(sb, "t=0 0");
        StringBuilder bundle = new StringBuilder("a=group:BUNDLE");
        if (audio) bundle.append(" audio");
        if (video) bundle.append(" video");
        if (audio || video) line(sb, bundle.toString());
        StringBuilder wms = new StringBuilder("a=msid-semantic: WMS");
        for (MediaStream stream : localStreams) {
            wms.append(' ').append(stream.getId());
        }
        line(sb, wms.toString());
        if (audio) {
            line(sb, "m=audio 9 " + profile + " 111 0 8");
            mediaCommon(sb, "audio", dtls, direction(sendAudio, !"false".equals(recvAudio)));
            line(sb, "a=rtpmap:111 opus/48000/2");
            line(sb, "a=rtcp-fb:111 transport-cc");
            line(sb, "a=fmtp:111 minptime=10;useinbandfec=1");
            line(sb, "a=rtpmap:0 PCMU/8000");
            line(sb, "a=rtpmap:8 PCMA/8000");
            for (RtpSender sender : senders) {
                if (sender.track() instanceof AudioTrack) {
                    ssrcLines(sb, sender.getParameters().encodings.get(0).ssrc, sender);
                }
            }
        }
        if (video) {
            List<String> codecs = factory.videoCodecs();
            StringBuilder m = new StringBuilder("m=video 9 " + profile);
            for (int i = 0; i < codecs.size(); i++) {
                m.append(' ').append(96 + 2 * i).append(' ').append(97 + 2 * i);
            }
            line(sb, m.toString());
            mediaCommon(sb, "video", dtls, direction(sendVideo, !"false".equals(recvVideo)));
            for (int i = 0; i < codecs.size(); i++) {
                int pt = 96 + 2 * i;
                String[] codec = codecs.get(i).split(" ");
                line(sb, "a=rtpmap:" + pt + " " + codec[0] + "/90000");
                line(sb, "a=rtcp-fb:" + pt + " goog-remb");
                line(sb, "a=rtcp-fb:" + pt + " transport-cc");
                line(sb, "a=rtcp-fb:" + pt + " ccm fir");
                line(sb, "a=rtcp-fb:" + pt + " nack");
                line(sb, "a=rtcp-fb:" + pt + " nack pli");
                if (codec.length > 1) {
                    line(sb, "a=fmtp:" + pt + " level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=" + codec[1]);
                }
                line(sb, "a=rtpmap:" + (pt + 1) + " rtx/90000");
                line(sb, "a=fmtp:" + (pt + 1) + " apt=" + pt);
            }
            for (RtpSender sender : senders) {
                if (sender.track() instanceof VideoTrack) {
                    long ssrc = sender.getParameters().encodings.get(0).ssrc;
                    long rtx = rtxSsrcs.get(ssrc);
                    line(sb, "a=ssrc-group:FID " + ssrc + " " + rtx);
                    ssrcLines(sb, ssrc, sender);
                    ssrcLines(sb, rtx, sender);
                }
            }
        }
        return sb.toString();
    }

    private void mediaCommon(StringBuilder sb, String mid, boolean dtls, String direction) {
        line(sb, "c=IN IP4 0.0.0.0");
        line(sb, "a=rtcp:9 IN IP4 0.0.0.0");
        if (gatheringState == IceGatheringState.COMPLETE) {
            line(sb, "a=candidate:1 1 udp 2122260223 127.0.0.1 " + candidatePort + " typ host generation 0");
        }
        line(sb, "a=ice-ufrag:" + iceUfrag);
        line(sb, "a=ice-pwd:" + icePwd);
        if (dtls) {
            line(sb, "a=fingerprint:sha-256 " + fingerprint);
            line(sb, "a=setup:actpass");
        }
        line(sb, "a=mid:" + mid);
        line(sb, "a=" + direction);
        line(sb, "a=rtcp-mux");
        if (!dtls) {
            line(sb, "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:" + randomString(40));
        }
    }

    private static String direction(boolean send, boolean receive) {
        return send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
    }

    private void ssrcLines(StringBuilder sb, long ssrc, RtpSender sender) {
        line(sb, "a=ssrc:" + ssrc + " cname:" + cname);
        line(sb, "a=ssrc:" + ssrc + " msid:" + sender.streamId() + " " + sender.id());
        line(sb, "a=ssrc:" + ssrc + " mslabel:" + sender.streamId());
        line(sb, "a=ssrc:" + ssrc + " label:" + sender.id());
    }

    private static void line(StringBuilder sb, String line) {
        sb.append(line).append("\r\n");
    }

    /** A sender's SSRC is the first SSRC the description gives its track (a FID group's first). */
    private void takeLocalSsrcs(String sdp) {
        Map<String, Long> trackSsrc = new LinkedHashMap<>();
        Map<Long, Long> groups = new LinkedHashMap<>();
        for (String l : sdp.split("\r\n")) {
            if (l.startsWith("a=ssrc-group:FID ")) {
                String[] p = l.substring(17).trim().split(" ");
                if (p.length == 2) groups.put(Long.parseLong(p[0]), Long.parseLong(p[1]));
            } else if (l.startsWith("a=ssrc:") && l.contains(" msid:")) {
                long ssrc = Long.parseLong(l.substring(7, l.indexOf(' ')));
                String[] msid = l.substring(l.indexOf(" msid:") + 6).split(" ");
                if (msid.length == 2 && !trackSsrc.containsKey(msid[1])) trackSsrc.put(msid[1], ssrc);
            }
        }
        for (RtpSender sender : senders) {
            Long ssrc = trackSsrc.get(sender.id());
            if (ssrc == null) continue;
            RtpParameters.Encoding encoding = sender.getParameters().encodings.get(0);
            Long rtx = rtxSsrcs.remove(encoding.ssrc);
            encoding.ssrc = ssrc;
            if (rtx != null) rtxSsrcs.put(ssrc, groups.containsKey(ssrc) ? groups.get(ssrc) : rtx);
        }
    }

    private void takeRemoteStreams(String sdp, List<MediaStream> added, List<MediaStream> removed) {
        Map<String, Map<String, String>> streams = new LinkedHashMap<>(); // stream -> track -> kind
        remoteSsrcs.clear();
        String kind = null;
        for (String l : sdp.split("\r\n")) {
            if (l.startsWith("m=")) {
                kind = l.startsWith("m=audio") ? "audio" : l.startsWith("m=video") ? "video" : null;
            } else if (kind != null && l.startsWith("a=ssrc:") && l.contains(" msid:")) {
                long ssrc = Long.parseLong(l.substring(7, l.indexOf(' ')));
                String[] msid = l.substring(l.indexOf(" msid:") + 6).split(" ");
                if (msid.length != 2) continue;
                if (!streams.containsKey(msid[0])) streams.put(msid[0], new LinkedHashMap<>());
                streams.get(msid[0]).put(msid[1], kind);
                if (!remoteSsrcs.containsKey(msid[1])) remoteSsrcs.put(msid[1], ssrc);
            }
        }
        for (String id : new ArrayList<>(remoteStreams.keySet())) {
            if (!streams.containsKey(id)) {
                removed.add(remoteStreams.remove(id));
            }
        }
        for (Map.Entry<String, Map<String, String>> e : streams.entrySet()) {
            if (remoteStreams.containsKey(e.getKey())) continue;
            MediaStream stream = new MediaStream(e.getKey());
            for (Map.Entry<String, String> track : e.getValue().entrySet()) {
                if ("audio".equals(track.getValue())) {
                    stream.addTrack(new AudioTrack(track.getKey()));
                } else {
                    stream.addTrack(new VideoTrack(track.getKey(), null));
                }
            }
            remoteStreams.put(e.getKey(), stream);
            added.add(stream);
        }
    }

    // ---- stats ----

    private RTCStatsReport collectStats() {
        long now = System.currentTimeMillis() * 1000;
        Map<String, RTCStats> stats = new LinkedHashMap<>();
        int n = 0;
        for (RtpSender sender : senders) {
            boolean audio = sender.track() instanceof AudioTrack;
            long ssrc = sender.getParameters().encodings.get(0).ssrc;
            String trackId = "RTCMediaStreamTrack_sender_" + (++n);
            String codecId = codecId(audio, "Outbound");
            Map<String, Object> rtp = new LinkedHashMap<>();
            rtp.put("ssrc", ssrc);
            rtp.put("kind", audio ? "audio" : "video");
            rtp.put("trackId", trackId);
            rtp.put("codecId", codecId);
            rtp.put("packetsSent", 0L);
            rtp.put("bytesSent", 0L);
            String id = "RTCOutboundRTP" + (audio ? "Audio" : "Video") + "Stream_" + ssrc;
            stats.put(id, new RTCStats(now, "outbound-rtp", id, rtp));
            Map<String, Object> track = new LinkedHashMap<>();
            track.put("trackIdentifier", sender.id());
            track.put("remoteSource", false);
            track.put("kind", audio ? "audio" : "video");
            if (!audio) {
                VideoSource source = ((VideoTrack) sender.track()).source;
                track.put("framesSent", source == null ? 0L : (long) source.frames);
                if (source != null && source.frames > 0) {
                    track.put("frameWidth", (long) source.lastWidth);
                    track.put("frameHeight", (long) source.lastHeight);
                }
            }
            stats.put(trackId, new RTCStats(now, "track", trackId, track));
            addCodec(stats, now, codecId, audio);
        }
        n = 0;
        for (Map.Entry<String, Long> e : remoteSsrcs.entrySet()) {
            boolean audio = isRemoteAudio(e.getKey());
            String trackId = "RTCMediaStreamTrack_receiver_" + (++n);
            String codecId = codecId(audio, "Inbound");
            Map<String, Object> rtp = new LinkedHashMap<>();
            rtp.put("ssrc", e.getValue());
            rtp.put("kind", audio ? "audio" : "video");
            rtp.put("trackId", trackId);
            rtp.put("codecId", codecId);
            rtp.put("packetsReceived", 0L);
            rtp.put("bytesReceived", 0L);
            rtp.put("packetsLost", 0);
            rtp.put("fractionLost", 0.0);
            rtp.put("jitter", 0.0);
            String id = "RTCInboundRTP" + (audio ? "Audio" : "Video") + "Stream_" + e.getValue();
            stats.put(id, new RTCStats(now, "inbound-rtp", id, rtp));
            Map<String, Object> track = new LinkedHashMap<>();
            track.put("trackIdentifier", e.getKey());
            track.put("remoteSource", true);
            track.put("kind", audio ? "audio" : "video");
            if (!audio) track.put("framesReceived", 0L);
            stats.put(trackId, new RTCStats(now, "track", trackId, track));
            addCodec(stats, now, codecId, audio);
        }
        return new RTCStatsReport(now, stats);
    }

    private boolean isRemoteAudio(String trackId) {
        for (MediaStream stream : remoteStreams.values()) {
            for (AudioTrack track : stream.audioTracks) {
                if (track.id().equals(trackId)) return true;
            }
        }
        return false;
    }

    /** The codec in use is the first one of the answer's section, else the first offered. */
    private String codecId(boolean audio, String direction) {
        return "RTCCodec_" + (audio ? "audio" : "video") + "_" + direction + "_" + firstPayload(audio);
    }

    private void addCodec(Map<String, RTCStats> stats, long now, String codecId, boolean audio) {
        if (stats.containsKey(codecId)) return;
        String payload = firstPayload(audio);
        String name = audio ? "opus" : "VP8";
        String sdp = remoteDescription != null ? remoteDescription.description
                : localDescription != null ? localDescription.description : "";
        for (String l : sdp.split("\r\n")) {
            if (l.startsWith("a=rtpmap:" + payload + " ")) {
                name = l.substring(l.indexOf(' ') + 1).split("/")[0];
                break;
            }
        }
        Map<String, Object> codec = new LinkedHashMap<>();
        codec.put("payloadType", Long.parseLong(payload));
        codec.put("mimeType", (audio ? "audio/" : "video/") + name);
        stats.put(codecId, new RTCStats(now, "codec", codecId, codec));
    }

    private String firstPayload(boolean audio) {
        String sdp = remoteDescription != null ? remoteDescription.description
                : localDescription != null ? localDescription.description : "";
        String prefix = audio ? "m=audio " : "m=video ";
        for (String l : sdp.split("\r\n")) {
            if (l.startsWith(prefix)) {
                String[] p = l.split(" ");
                if (p.length > 3) return p[3];
            }
        }
        return audio ? "111" : "96";
    }

    // ---- helpers ----

    private void setGatheringState(IceGatheringState state) {
        synchronized (this) {
            if (closed) return;
            gatheringState = state;
        }
        observer.onIceGatheringChange(state);
    }

    private void post(Runnable r) {
        factory.signalingThread.execute(r);
    }

    private static long newSsrc() {
        return 1 + random.nextInt(Integer.MAX_VALUE - 1);
    }

    private static String randomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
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
            if (i > 0) sb.append(':');
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }
}
