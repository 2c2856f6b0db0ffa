/*
 * Turns WebRTC statistics reports into a table of per-stream records keyed by SSRC, so traffic
 * rates can be read between polls. Each call to updateStatus asks RTCManager for one report. The
 * callback then makes three passes over the report. The first pass reads the report timestamp, the
 * second creates or updates one VCStreamStats per inbound or outbound RTP audio or video entry,
 * and the third copies frame, resolution and codec data from the track and codec entries those
 * streams point to. Rates come from the change in cumulative counters since the previous report,
 * so the interval between polls matters.
 */
package com.selbemex;

import com.selbemex.webrtc.RTCManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.RTCStats;

/**
 * Holds the stream table that getStats exposes and the timestamps that updateStatus carries from
 * one report to the next.
 */
public class SELBEMEXStatistics {
    /**
     * Stays 0 in this class, so every poll queries the peer connection with id 0.
     */
    private int pcID = 0;
    /**
     * Keyed by SSRC and kept across polls, because each record's stored counters are the baseline
     * for the next rate calculation.
     */
    private Map<Long, VCStreamStats> streamStats = new ConcurrentHashMap<Long, VCStreamStats>();


    /**
     * Timestamps are in microseconds, as read from getTimestampUs; duration is the gap between the
     * current and previous report in milliseconds.
     */
    private double lastTimestamp = 0, currentTimestamp = 0, duration = 0;

    /**
     * Returns the live map, which the stats callback keeps changing, rather than a snapshot of it.
     */
    public synchronized Map<Long, VCStreamStats> getStats() {
        return streamStats;
    }

    public void updateStatus() {
        // The callback's first argument is the report as a map from stats id to RTCStats, and
        // every field update below happens inside this callback.
        RTCManager.getInstance().peerConnectionGetStats(pcID, args -> {
            Map<String, RTCStats> report = (Map<String, RTCStats>) args[0];
            if (report != null) {
                Iterator<String> it = report.keySet().iterator();
                // Only the first entry's timestamp is read and used for the whole report. For
                // example, entries at 5,000,000 µs and 4,000,000 µs give duration (5,000,000 -
                // 4,000,000) / 1000 = 1000 ms.
                if (it.hasNext()) {
                    String rtcStatsKey = it.next();
                    RTCStats rtcStats = report.get(rtcStatsKey);
                    currentTimestamp = rtcStats.getTimestampUs();
                    duration = (currentTimestamp - lastTimestamp) / 1000.0;
                }

                // Stats ids are matched by substring, so each RTP entry goes to exactly one of the
                // four branches and other ids are skipped.
                for (String rtcStatsKey : report.keySet()) {
                    if (rtcStatsKey.contains("RTCInboundRTPAudioStream")) {
                        Map<String, Object> members = report.get(rtcStatsKey).getMembers();
                        long incomingVoiceStatsKey = (long) members.get("ssrc");
                        // A stream seen for the first time only gets a fresh record, with no
                        // bitrate, because it has no earlier byte count to compare against.
                        if (streamStats.containsKey(incomingVoiceStatsKey)) {
                            // setBitrate must run before setBytes below, since it subtracts the
                            // byte count stored on the previous poll.
                            streamStats.get(incomingVoiceStatsKey).setBitrate(duration, Long.parseLong(String.valueOf(members.get("bytesReceived"))));
                        } else {
                            streamStats.put(incomingVoiceStatsKey, new VCStreamStats());
                        }
                        streamStats.get(incomingVoiceStatsKey).setBytes(Long.parseLong(String.valueOf(members.get("bytesReceived"))));
                        streamStats.get(incomingVoiceStatsKey).setMediaType("audio");
                        streamStats.get(incomingVoiceStatsKey).setDirection("in");
                        streamStats.get(incomingVoiceStatsKey).setPackets(Integer.parseInt(String.valueOf(members.get("packetsReceived"))));
                        streamStats.get(incomingVoiceStatsKey).setPacketsLost(Integer.parseInt(String.valueOf(members.get("packetsLost"))));

                        streamStats.get(incomingVoiceStatsKey).setFractionLost((double) members.get("fractionLost"));
                        streamStats.get(incomingVoiceStatsKey).setTrackId(String.valueOf(members.get("trackId")));
                        streamStats.get(incomingVoiceStatsKey).setCodecId(String.valueOf(members.get("codecId")));
                        // The jitter value is scaled by 1000 and truncated to an int, so 0.0123
                        // becomes 12.
                        streamStats.get(incomingVoiceStatsKey).setJitter((int)((double) members.get("jitter") * 1000));

                    } else if (rtcStatsKey.contains("RTCOutboundRTPAudioStream")) {
                        Map<String, Object> members = report.get(rtcStatsKey).getMembers();
                        long outgoingVoiceStatsKey = (long) members.get("ssrc");
                        if (streamStats.containsKey(outgoingVoiceStatsKey)) {
                            streamStats.get(outgoingVoiceStatsKey).setBitrate(duration, Long.parseLong(String.valueOf(members.get("bytesSent"))));
                        } else {
                            streamStats.put(outgoingVoiceStatsKey, new VCStreamStats());
                        }
                        streamStats.get(outgoingVoiceStatsKey).setBytes(Long.parseLong(String.valueOf(members.get("bytesSent"))));
                        streamStats.get(outgoingVoiceStatsKey).setMediaType("audio");
                        streamStats.get(outgoingVoiceStatsKey).setDirection("out");
                        streamStats.get(outgoingVoiceStatsKey).setPackets(Integer.parseInt(String.valueOf(members.get("packetsSent"))));
                        // Outbound streams have no loss, fraction-lost or jitter values in their
                        // entries, so these fields are zeroed.
                        streamStats.get(outgoingVoiceStatsKey).setPacketsLost(0);
                        streamStats.get(outgoingVoiceStatsKey).setFractionLost(0);
                        streamStats.get(outgoingVoiceStatsKey).setTrackId(String.valueOf(members.get("trackId")));
                        streamStats.get(outgoingVoiceStatsKey).setCodecId(String.valueOf(members.get("codecId")));
                        streamStats.get(outgoingVoiceStatsKey).setJitter(0);

                    } else if (rtcStatsKey.contains("RTCInboundRTPVideoStream")) {
                        Map<String, Object> members = report.get(rtcStatsKey).getMembers();
                        long incomingVideoStatsKey = (long) members.get("ssrc");
                        if (streamStats.containsKey(incomingVideoStatsKey)) {
                            streamStats.get(incomingVideoStatsKey).setBitrate(duration, Long.parseLong(String.valueOf(members.get("bytesReceived"))));
                        } else {
                            streamStats.put(incomingVideoStatsKey, new VCStreamStats());
                        }
                        streamStats.get(incomingVideoStatsKey).setBytes(Long.parseLong(String.valueOf(members.get("bytesReceived"))));
                        streamStats.get(incomingVideoStatsKey).setMediaType("video");
                        streamStats.get(incomingVideoStatsKey).setDirection("in");
                        streamStats.get(incomingVideoStatsKey).setPackets(Integer.parseInt(String.valueOf(members.get("packetsReceived"))));
                        streamStats.get(incomingVideoStatsKey).setPacketsLost(Integer.parseInt(String.valueOf(members.get("packetsLost"))));

                        streamStats.get(incomingVideoStatsKey).setFractionLost((double) members.get("fractionLost"));
                        streamStats.get(incomingVideoStatsKey).setTrackId(String.valueOf(members.get("trackId")));
                        streamStats.get(incomingVideoStatsKey).setCodecId(String.valueOf(members.get("codecId")));
                        // Inbound video jitter is not read and is reported as 0.
                        streamStats.get(incomingVideoStatsKey).setJitter(0);

                    } else if (rtcStatsKey.contains("RTCOutboundRTPVideoStream")) {
                        Map<String, Object> members = report.get(rtcStatsKey).getMembers();
                        long outgoingVideoStatsKey = (long) members.get("ssrc");
                        if (streamStats.containsKey(outgoingVideoStatsKey)) {
                            streamStats.get(outgoingVideoStatsKey).setBitrate(duration, Long.parseLong(String.valueOf(members.get("bytesSent"))));
                        } else {
                            streamStats.put(outgoingVideoStatsKey, new VCStreamStats());
                        }
                        streamStats.get(outgoingVideoStatsKey).setBytes(Long.parseLong(String.valueOf(members.get("bytesSent"))));
                        streamStats.get(outgoingVideoStatsKey).setMediaType("video");
                        streamStats.get(outgoingVideoStatsKey).setDirection("out");
                        streamStats.get(outgoingVideoStatsKey).setPackets(Integer.parseInt(String.valueOf(members.get("packetsSent"))));
                        streamStats.get(outgoingVideoStatsKey).setPacketsLost(0);
                        streamStats.get(outgoingVideoStatsKey).setFractionLost(0);
                        streamStats.get(outgoingVideoStatsKey).setTrackId(String.valueOf(members.get("trackId")));
                        streamStats.get(outgoingVideoStatsKey).setCodecId(String.valueOf(members.get("codecId")));
                        streamStats.get(outgoingVideoStatsKey).setJitter(0);
                    }
                }
                // The outer loop walks report ids and the inner loop walks streams, matching each
                // id against every stream's trackId and codecId. This only works because the pass
                // above has already stored those ids.
                for (String rtcStatsKey : report.keySet()) {
                    for (Long streamKey : streamStats.keySet()) {
                        if (rtcStatsKey.equals(streamStats.get(streamKey).getTrackId())) {
                            Map<String, Object> members = report.get(rtcStatsKey).getMembers();
                            // Only video tracks carry frame counts and sizes; audio tracks matched
                            // by trackId are left unchanged.
                            if (members.get("kind").equals("video")) {
                                // remoteSource decides whether the track is received or sent, and
                                // so which frame counter to use.
                                if (Boolean.parseBoolean(String.valueOf(members.get("remoteSource")))) {
                                    // setFrameRate runs before setFrames so that it can compare
                                    // against the previous poll's count.
                                    streamStats.get(streamKey).setFrameRate(duration, Integer.parseInt(String.valueOf(members.get("framesReceived"))));
                                    streamStats.get(streamKey).setFrames(Integer.parseInt(String.valueOf(members.get("framesReceived"))));
                                } else {
                                    streamStats.get(streamKey).setFrameRate(duration, Integer.parseInt(String.valueOf(members.get("framesSent"))));
                                    streamStats.get(streamKey).setFrames(Integer.parseInt(String.valueOf(members.get("framesSent"))));
                                }
                                // A missing width and height give the string "nullxnull", which
                                // setResolution replaces with "--".
                                streamStats.get(streamKey).setResolution(members.get("frameWidth") + "x" + members.get("frameHeight"));
                            }
                        }
                        // A stream's codecId points at a codec entry in the same report, whose
                        // mimeType becomes the codec name.
                        if (rtcStatsKey.equals(streamStats.get(streamKey).getCodecId())) {
                            Map<String, Object> members = report.get(rtcStatsKey).getMembers();
                            streamStats.get(streamKey).setCodec(String.valueOf(members.get("mimeType")));
                        }
                    }
                }
                // 保存上次数据
                lastTimestamp = currentTimestamp;
            }
        });

    }

    /**
     * One media stream's latest counters and derived rates. Cumulative fields such as bytes and
     * frames double as the baseline for the next rate calculation.
     */
    public static class VCStreamStats {
        private String mediaType;
        private String direction;
        private String codec;
        private long bytes;
        private int bitrate;
        private int packets;
        private int packetsLost;
        private double fractionLost;
        private int frames;
        private int frameRate;
        private int jitter;
        private String resolution;
        private String trackId;
        private String codecId;

        public int getPackets() {
            return packets;
        }


        private void setBitrate(double duration, long bytes) {
            // Bytes are multiplied by 8 and divided by a duration in milliseconds, which gives
            // kilobits per second. For example, 250,000 - 125,000 bytes over 1000 ms is 1,000,000
            // / 1000 = 1000.
            this.bitrate = (int) ((bytes - this.bytes) * 8 / duration);
            // A counter that did not grow, or went backwards, gives 0 instead of a negative rate.
            if (this.bitrate <= 0) this.bitrate = 0;
        }

        public int getFrameRate() {
            return frameRate;
        }

        private void setFrameRate(double duration, int frames) {
            // Duration is converted to seconds, so the result is frames per second. For example,
            // 930 - 900 frames over 1000 ms is 30 / 1.0 = 30.
            this.frameRate = (int) ((frames - this.frames) / (duration / 1000.0));
            if (this.frameRate <= 0) this.frameRate = 0;
        }


        public String getMediaType() {
            return mediaType;
        }

        public void setMediaType(String mediaType) {
            this.mediaType = mediaType;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public String getCodec() {
            return codec;
        }

        public void setCodec(String codec) {
            this.codec = codec;
        }

        public long getBytes() {
            return bytes;
        }

        public void setBytes(long bytes) {
            this.bytes = bytes;
        }

        public int getBitrate() {
            return bitrate;
        }

        public int getFrames() {
            return frames;
        }

        public void setFrames(int frames) {
            this.frames = frames;
        }

        public void setPackets(int packets) {
            this.packets = packets;
        }

        public int getPacketsLost() {
            return packetsLost;
        }

        public void setPacketsLost(int packetsLost) {
            this.packetsLost = packetsLost;
        }

        public double getFractionLost() {
            return fractionLost;
        }

        public void setFractionLost(double fractionLost) {
            this.fractionLost = fractionLost;
        }

        public String getResolution() {
            return resolution;
        }

        public void setResolution(String resolution) {
            // The input is built by string concatenation from possibly missing members, so
            // "nullxnull" marks a stream with no known size.
            this.resolution = resolution.equals("nullxnull")?"--":resolution;
        }

        public String getTrackId() {
            return trackId;
        }

        public void setTrackId(String trackId) {
            this.trackId = trackId;
        }

        public String getCodecId() {
            return codecId;
        }

        public void setCodecId(String codecId) {
            this.codecId = codecId;
        }

        public int getJitter() {
            return jitter;
        }

        public void setJitter(int jitter) {
            this.jitter = jitter;
        }

        @Override
        public String toString() {
            return "VCStreamStats{" +
                    "mediaType='" + mediaType + '\'' +
                    ", direction='" + direction + '\'' +
                    ", codec='" + codec + '\'' +
                    ", bytes=" + bytes +
                    ", bitrate=" + bitrate +
                    ", packets=" + packets +
                    ", packetsLost=" + packetsLost +
                    ", fractionLost=" + fractionLost +
                    ", frames=" + frames +
                    ", frameRate=" + frameRate +
                    ", jitter=" + jitter +
                    ", resolution='" + resolution + '\'' +
                    ", trackId='" + trackId + '\'' +
                    ", codecId='" + codecId + '\'' +
                    '}';
        }
    }

}
