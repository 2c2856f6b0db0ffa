/*
 * Rewrites SDP text as CRLF-separated lines: it reorders the payload list of m=video lines, swaps
 * video rtpmap, rtcp-fb and fmtp lines for fixed templates, rewrites or adds SSRC lines, inserts
 * bandwidth lines and trims audio SSRCs. supportVideoCodecs detects the codecs and also stores
 * H264 profile-level-ids in static fields that updatePayload later reads, so it must run first on
 * the same SDP; uniformOfferSDPCodecsPayload and removeCodec keep that order. Those static fields
 * are shared by every call. Each line-based method splits on CRLF and rejoins with CRLF plus a
 * trailing CRLF, so LF-only input is handled as a single line.
 */
package com.selbemex;

import com.selbemex.entities.Roster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")

class SDPTransform {
    /**
     * Prefix for the messages of the Errors thrown by supportVideoCodecs.
     */
    private static final String TAG = "SDPTransform";

    /**
     * Fixed payload numbers that updatePayload and rearrangeAnswerPayloadOrder write into the
     * m=video line; each _RTX number matches the apt= value of its RTX template below, e.g. 107
     * carries apt=96.
     */
    private static final int VP8 = 96;
    private static final int VP8_RTX = 107;
    private static final int VP9 = 98;
    private static final int VP9_RTX = 108;
    private static final int H264_BASE = 100;
    private static final int H264_BASE_RTX = 110;
    private static final int H264_PROFILE = 99;
    private static final int H264_PROFILE_RTX = 111;
    private static final int RED_RTX = 109;
    private static final int RED = 106;
    private static final int ULPFEC = 124;

    /**
     * Codec names returned by supportVideoCodecs and expected in the codec lists passed to
     * removeCodec, uniformOfferSDPCodecsPayload and rearrangeAnswerPayloadOrder.
     */
    public static final String CODEC_VP8 = "VP8";
    public static final String CODEC_VP9 = "VP9";
    public static final String CODEC_H264_BASE = "H264_BASE";
    public static final String CODEC_H264_PROFILE = "H264_PROFILE";

    /**
     * Set by supportVideoCodecs from the last matching profile-level-id and read by updatePayload
     * through H264SDP; they stay null until a matching id has been seen.
     */
    private static String H264BaseId;
    private static String H264ProfileId;

    /**
     * Switches for extra payloads: rtxEnable is on, so every codec gets its RTX payload, while the
     * RED and ULPFEC branches of updatePayload stay off. rearrangeAnswerPayloadOrder reads only
     * rtxEnable and detects RED and ULPFEC from the SDP itself.
     */
    private static class defaultEnv {
        public static boolean rtxEnable = true;
        public static boolean redEnable = false;
        public static boolean ulpfedEnable = false;
    }

    private static final String VP8_SDP_ff = "a=rtpmap96 VP8/90000\r\na=rtcp-fb:96 nack\r\na=rtcp-fb:96 nack pli\r\na=rtcp-fb:96 ccm fir\r\na=rtcp-fb:96 goog-remb\r\n" +
            "a=fmtp:96 max-fs=12288;max-fr=60";

    private static final String VP9_SDP_ff = "a=rtpmap:98 VP9/90000\r\na=rtcp-fb:98 nack\r\na=rtcp-fb:98 nack pli\r\na=rtcp-fb:98 ccm fir\r\na=rtcp-fb:98 goog-remb\r\n" +
            "a=fmtp:98 max-fs=12288;max-fr=60";

    private static final String H264_BASE_SDP_ff = "a=fmtp:100 profile-level-id=42e01f;level-asymmetry-allowed=1;packetization-mode=1\r\n" +
            "a=rtcp-fb:100 nack\r\na=rtcp-fb:100 nack pli\r\na=rtcp-fb:100 ccm fir\r\na=rtcp-fb:100 goog-remb\r\n" +
            "a=rtpmap:100 H264/90000";
    private static final String H264_PROFILE_SDP_RTX = "a=rtpmap:111 rtx/90000\r\na=fmtp:111 apt=99";

    /**
     * Multi-line templates that updatePayload joins with CRLF and splits back into single lines;
     * each RTX template's apt= points at its base payload.
     */
    private static final String VP8_SDP = "a=rtpmap:96 VP8/90000\r\na=rtcp-fb:96 ccm fir\r\na=rtcp-fb:96 nack\r\na=rtcp-fb:96 nack pli\r\n" +
            "a=rtcp-fb:96 goog-remb\r\na=rtcp-fb:96 transport-cc";
    private static final String VP8_SDP_RTX = "a=rtpmap:107 rtx/90000\r\na=fmtp:107 apt=96";
    private static final String H264_BASE_SDP_RTX = "a=rtpmap:110 rtx/90000\r\na=fmtp:110 apt=100";

    private static final String VP9_SDP = "a=rtpmap:98 VP9/90000\r\na=rtcp-fb:98 ccm fir\r\na=rtcp-fb:98 nack\r\na=rtcp-fb:98 nack pli\r\n" +
            "a=rtcp-fb:98 goog-remb\r\na=rtcp-fb:98 transport-cc";
    private static final String VP9_SDP_RTX = "a=rtpmap:108 rtx/90000\r\na=fmtp:108 apt=98";


    private static final String RED_SDP_RTX = "a=rtpmap:109 rtx/90000\r\na=fmtp:109 apt=106";
    private static final String RED_SDP = "a=rtpmap:106 red/90000";

    private static final String ULPFEC_SDP = "a=rtpmap:124 ulpfec/90000";

    /**
     * Builds the H264 block for one payload; e.g. H264SDP(100, "42e01f") yields an rtpmap line for
     * 100, four rtcp-fb lines and an fmtp line ending in profile-level-id=42e01f.
     */
    private static String H264SDP(int payload, String id) {
        return "a=rtpmap:" + payload + " H264/90000\r\n" + "a=rtcp-fb:" + payload + " ccm fir\r\na=rtcp-fb:" + payload +
                " nack\r\na=rtcp-fb:" + payload + " nack pli\r\na=rtcp-fb:" + payload +
                " goog-remb\r\na=rtcp-fb:" + payload + " transport-cc\r\n" +
                "a=fmtp:" + payload + " level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=" + id;
    }

    /**
     * Allow-list applied with retainAll in supportVideoCodecs; it filters only, since retainAll
     * keeps the order in which names appear in the SDP.
     */
    private static final List<String> SUPPORT_VIDEO_CODECS = new ArrayList<String>() {
        {
            add(CODEC_H264_PROFILE);
            add(CODEC_H264_BASE);
            add(CODEC_VP8);
            add(CODEC_VP9);
        }
    };

    /**
     * Removes one codec name and rewrites the video section with what is left; e.g. detected [VP8,
     * VP9, H264_BASE] minus VP9 keeps VP8 and H264_BASE, in that order, through
     * uniformOfferSDPCodecsPayload.
     */
    public static String removeCodec(String sdp, String codec) {
        List<String> supportCodecs = supportVideoCodecs(sdp);
        // List.remove(Object) drops only the first match, and the detected list can hold a name
        // twice (two VP8 rtpmap lines), so the loop repeats until none is left.
        while (supportCodecs.contains(codec)) {
            supportCodecs.remove(codec);
        }
        return uniformOfferSDPCodecsPayload(sdp, supportCodecs);
    }

    /**
     * Moves payload 100 and then 99 to the front of the first m=video line; because 99 is inserted
     * at index 0 last, it ends up first, e.g. "96 98 100 99" becomes "99 100 96 98". Other
     * payloads keep their order.
     */
    public static String bubbleUpH264(String sdp) {
        String pattern = "(m=video \\d+ \\D+\\b\\s)(.*)";
        Pattern r = Pattern.compile(pattern);

        Matcher mVideoLine = r.matcher(sdp);
        String strHead = "";

        // Group 1 holds "m=video <port> <proto> " and group 2 the payload list; "." stops before
        // the CR, so the list carries no line ending. Without an m=video line the SDP is returned
        // unchanged.
        if (mVideoLine.find()) strHead = mVideoLine.group(1);
        else return sdp;

        //split payloads
        String[] s = mVideoLine.group(2).split(" ");

        //payloads into list
        List<String> codecs = new ArrayList<>(Arrays.asList(s));

        if (codecs.contains(String.valueOf(H264_BASE))) {
            codecs.remove(String.valueOf(H264_BASE));
            codecs.add(0, String.valueOf(H264_BASE));
        }
        if (codecs.contains(String.valueOf(H264_PROFILE))) {
            codecs.remove(String.valueOf(H264_PROFILE));
            codecs.add(0, String.valueOf(H264_PROFILE));
        }
        String newVideoLine = strHead.concat(
                join(codecs.toArray(), " ")).concat("\r\n");
        // replaceFirst changes only the first m=video line, and the rebuilt line brings back its
        // CRLF.
        return sdp.replaceFirst("m=video.*\r\n", newVideoLine);
    }

    /**
     * Searches the whole SDP, ignoring case, for an rtpmap line whose encoding name starts with
     * the given text; the name is compiled as part of the regex, so "red" also matches longer
     * names that begin with it.
     */
    public static boolean isSupportCodec(String sdp, String codec) {
        Pattern r = Pattern.compile("a=rtpmap:\\d+ " + codec, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher matcher = r.matcher(sdp);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * Keeps only the wanted names, in the order they were detected rather than the order of
     * codecs, then rewrites the video section. With no detected codec the SDP is returned as is;
     * an empty intersection still reaches updatePayload, which then writes no video codec lines.
     */
    public static String uniformOfferSDPCodecsPayload(String sdp, List<String> codecs) {
        List<String> deviceSupportCodecs = supportVideoCodecs(sdp);
        if (deviceSupportCodecs.size() != 0) {
            deviceSupportCodecs.retainAll(codecs);
            sdp = updatePayload(sdp, deviceSupportCodecs);
        }
        return sdp;
    }

    /**
     * Scans the whole SDP, audio included, so the first pass also collects names such as opus or
     * rtx; the final retainAll removes them. Duplicates are kept.
     */
    public static List<String> supportVideoCodecs(String sdp) {
        String pattern = "a=rtpmap:\\d+ (\\w+)";
        Pattern r = Pattern.compile(pattern);

        Matcher m = r.matcher(sdp);

        List<String> codecs = new ArrayList<>();

        // H264 is skipped here because its variant is decided by profile-level-id in the second
        // pass.
        while (m.find()) {
            if (!m.group(1).equals("H264")) {
                codecs.add(m.group(1));
            }
        }
        // Group 1 is the six-character id and group 2 its first two characters; e.g.
        // profile-level-id=42e01f stores H264BaseId "42e01f" and adds H264_BASE.
        m = Pattern.compile("profile-level-id=((\\w{2})\\w{4})").matcher(sdp);
        while (m.find()) {
            switch (m.group(2)) {
                case "42":
                    H264BaseId = m.group(1);
                    codecs.add(CODEC_H264_BASE);
                    break;
                case "64":
                    H264ProfileId = m.group(1);
                    codecs.add(CODEC_H264_PROFILE);
                    break;
                case "4d":
                    // Error is not an Exception subclass, so a caller catching only Exception will
                    // not stop this or the default case.
                    throw new Error(TAG + ": missing 4dxxxx profile id of H264.");
                default:
                    throw new Error(TAG + ": unknown H264 profile-level-id " + m.group(2));
            }
        }
        // Mutates the local list in place; the returned list is a fresh ArrayList that callers may
        // change freely.
        codecs.retainAll(SUPPORT_VIDEO_CODECS);
        return codecs;
    }


    /**
     * Builds two lists in step: codecsSequence, the payload numbers for the m=video line, and
     * codecsSDP, the template blocks that replace the video rtpmap, rtcp-fb and fmtp lines.
     */
    private static String updatePayload(String sdp, List<String> codecs) {

        String[] linesSdp = sdp.split("\r\n");

        List<Integer> codecsSequence = new ArrayList<>();
        List<String> codecsSDP = new ArrayList<>();

        // Reversed because each base payload is inserted at index 0, which restores the original
        // order at the front while RTX numbers are appended at the end in reverse order. Trace
        // [VP8, H264_BASE]: sequence 96 100 110 107; blocks VP8, VP8 RTX, H264 base, H264 base
        // RTX. The caller's list is reversed in place.
        Collections.reverse(codecs);

        // RED and ULPFEC entries are added before the codec loop, so each base payload later
        // inserted at index 0 lands ahead of them.
        if (defaultEnv.redEnable) {
            if (defaultEnv.rtxEnable) {
                codecsSequence.add(RED_RTX);

                codecsSDP.add(RED_SDP_RTX);
            }
            codecsSequence.add(0, RED);
            codecsSDP.add(0, RED_SDP);
        }

        if (defaultEnv.ulpfedEnable) {
            codecsSequence.add(0, ULPFEC);
            codecsSDP.add(ULPFEC_SDP);
        }


        // Any name outside the four known codecs throws; supportVideoCodecs' allow-list keeps
        // other names out.
        for (String codec : codecs) {
            switch (codec) {
                case CODEC_VP8:
                    if (defaultEnv.rtxEnable) {
                        codecsSequence.add(VP8_RTX);
                        codecsSDP.add(0, VP8_SDP_RTX);
                    }

                    codecsSequence.add(0, VP8);
                    codecsSDP.add(0, VP8_SDP);
                    break;

                case CODEC_VP9:
                    if (defaultEnv.rtxEnable) {
                        codecsSequence.add(VP9_RTX);
                        codecsSDP.add(0, VP9_SDP_RTX);
                    }
                    codecsSequence.add(0, VP9);
                    codecsSDP.add(0, VP9_SDP);
                    break;

                case CODEC_H264_BASE:
                    if (defaultEnv.rtxEnable) {
                        codecsSequence.add(H264_BASE_RTX);
                        codecsSDP.add(0, H264_BASE_SDP_RTX);
                    }
                    codecsSequence.add(0, H264_BASE);
                    codecsSDP.add(0, H264SDP(H264_BASE, H264BaseId));
                    break;

                case CODEC_H264_PROFILE:
                    if (defaultEnv.rtxEnable) {
                        codecsSequence.add(H264_PROFILE_RTX);
                        codecsSDP.add(0, H264_PROFILE_SDP_RTX);
                    }
                    codecsSequence.add(0, H264_PROFILE);
                    codecsSDP.add(0, H264SDP(H264_PROFILE, H264ProfileId));
                    break;

                default:
                    throw new Error("unknown codec " + codec + " found.");
            }
        }


        // Joining then splitting turns the multi-line templates into single lines for insertion.
        List<String> linesRpl = Arrays.asList(join(codecsSDP.toArray(), "\r\n").split("\r\n"));

        // lineType tracks the current media section; it changes only on lines that begin with
        // m=audio or m=video, and anything before the first such line counts as "none".
        String lineType = "none";
        List<String> newLines = new ArrayList<>();
        int newLinesReplacePosition = 0;

        for (int i = 0; i < linesSdp.length; i++) {
            if (!lineType.equals("audio") && linesSdp[i].indexOf("m=audio") == 0) {
                lineType = "audio";
            } else if (!lineType.equals("video") && linesSdp[i].indexOf("m=video") == 0) {
                lineType = "video";
                // Replaces the payload list for either the UDP/TLS/RTP/SAVPF or the RTP/SAVPF
                // profile; other profiles keep their list. E.g. "m=video 9 UDP/TLS/RTP/SAVPF 96
                // 97" becomes "m=video 9 UDP/TLS/RTP/SAVPF 96 100 110 107" for the trace above.
                linesSdp[i] = linesSdp[i].replaceAll("(m=video \\d* UDP\\/TLS\\/RTP\\/SAVPF)(.*)", "$1 " + join(codecsSequence.toArray(), " "));
                linesSdp[i] = linesSdp[i].replaceAll("(m=video \\d* RTP\\/SAVPF)(.*)", "$1 " + join(codecsSequence.toArray(), " "));

            }

            switch (lineType) {
                case "video":
                    // Video codec attribute lines are dropped; the position records how many kept
                    // lines precede the last dropped one, which is where the template lines go.
                    // Audio sections keep their own lines.
                    if (linesSdp[i].indexOf("a=rtpmap:") == 0 || linesSdp[i].indexOf("a=rtcp-fb:") == 0 || linesSdp[i].indexOf("a=fmtp:") == 0) {
                        newLinesReplacePosition = newLines.size();
                    } else {
                        newLines.add(linesSdp[i]);
                    }
                    break;

                default:
                    newLines.add(linesSdp[i]);
                    break;

            }
        }

        // subList returns views of newLines, so both are copied into a new list before joining.
        List<String> lastSegment = newLines.subList(newLinesReplacePosition, newLines.size());
        List<String> firstSegment = newLines.subList(0, newLinesReplacePosition);
        List<String> list = new ArrayList<String>();
        list.addAll(firstSegment);
        list.addAll(linesRpl);
        list.addAll(lastSegment);

        return join(list.toArray(), "\r\n") + "\r\n";
    }

    /**
     * Reorders the answer's m=video payloads so that the caller's preferred codecs come first, in
     * the caller's order, then the other detected ones; unlike updatePayload it leaves the
     * attribute lines untouched.
     */
    public static String rearrangeAnswerPayloadOrder(String sdp, List<String> codecs) {
        List<String> supportCodecs = supportVideoCodecs(sdp);

        if (supportCodecs.size() == 0) {
            return sdp;
        }

        String pattern = "(m=video \\d+ \\D+\\b\\s)(.*)";
        Pattern r = Pattern.compile(pattern);

        Matcher mVideoLine = r.matcher(sdp);
        String strHead = "";

        // Without an m=video line, the final replaceAll has nothing to match, so the SDP comes
        // back unchanged.
        if (mVideoLine.find()) strHead = mVideoLine.group(1);


        // E.g. codecs [H264_BASE, VP8] with detected [VP8, VP9, H264_BASE] gives shared
        // [H264_BASE, VP8] and remaining [VP9], so the order is H264_BASE, VP8, VP9.
        List<String> shareCodecs = new ArrayList<>();
        shareCodecs.addAll(codecs);
        shareCodecs.retainAll(supportCodecs);

        List<String> diffCodecs = new ArrayList<>();
        diffCodecs.addAll(supportCodecs);
        diffCodecs.removeAll(codecs);

        supportCodecs.clear();

        supportCodecs.addAll(shareCodecs);
        supportCodecs.addAll(diffCodecs);

        List<Integer> answerCodecsSequence = new ArrayList<>();

        // Taken from the SDP's own rtpmap lines; RED_RTX is appended whatever rtxEnable says.
        if (isSupportCodec(sdp, "ulpfec")) {
            answerCodecsSequence.add(ULPFEC);
        }
        if (isSupportCodec(sdp, "red")) {
            answerCodecsSequence.add(0, RED);
            answerCodecsSequence.add(RED_RTX);
        }

        // Same reverse-then-insert-at-0 scheme as updatePayload: the trace above yields 100 96 98
        // 108 107 110, with bases in order first and RTX numbers after in reverse.
        Collections.reverse(supportCodecs);

        for (String codec : supportCodecs) {
            switch (codec) {
                case CODEC_VP8:
                    answerCodecsSequence.add(0, VP8);
                    if (defaultEnv.rtxEnable) {
                        answerCodecsSequence.add(VP8_RTX);
                    }
                    break;

                case CODEC_VP9:
                    answerCodecsSequence.add(0, VP9);
                    if (defaultEnv.rtxEnable) {
                        answerCodecsSequence.add(VP9_RTX);
                    }

                    break;

                case CODEC_H264_BASE:
                    answerCodecsSequence.add(0, H264_BASE);
                    if (defaultEnv.rtxEnable) {
                        answerCodecsSequence.add(H264_BASE_RTX);
                    }

                    break;

                case CODEC_H264_PROFILE:
                    answerCodecsSequence.add(0, H264_PROFILE);
                    if (defaultEnv.rtxEnable) {
                        answerCodecsSequence.add(H264_PROFILE_RTX);
                    }

                    break;

                default:
                    throw new Error("unknown codec " + codec + " found.");
            }
        }

        String newVideoLine = strHead.concat(
                join(answerCodecsSequence.toArray(), " ")).concat("\r\n");

        // replaceAll rewrites every m=video line with the same list, unlike the replaceFirst in
        // bubbleUpH264.
        return sdp.replaceAll("m=video.*\r\n", newVideoLine);
    }

    /**
     * 修改 screen ssrc 为特定的值
     */
    public static String modifySdpScreenSendSsrcLines(String sdp) {
        // Rewrites the first a=ssrc-group line and the four lines after it so they carry 10000;
        // lines from the second group on are copied unchanged because findCount is then 2.
        String[] lines = sdp.split("\r\n");
        List<String> newLines = new ArrayList<String>();
        int findCount = 0;
        int ssrcLines = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("a=ssrc-group:")) {
                findCount++;
            }
            // Group line: keeps text up to the first space, then 10000, then text from the last
            // space, so "a=ssrc-group:FID 111 222" becomes "a=ssrc-group:FID 10000 222".
            if (findCount == 1 && ssrcLines == 0) {
                int startIndex = lines[i].indexOf(" ");
                int endIndex = lines[i].lastIndexOf(" ");
                String s = lines[i].substring(0, startIndex + 1) + 10000 + lines[i].substring(endIndex);
                newLines.add(s);
                ssrcLines++;
            } else if (findCount == 1 && ssrcLines <= 4) {
                int endIndex = lines[i].indexOf(" ");
                String s = lines[i].substring(0, 7) + 10000 + lines[i].substring(endIndex);
                newLines.add(s);
                ssrcLines++;
            } else {
                newLines.add(lines[i]);
            }
        }
        return join(newLines.toArray(), "\r\n") + "\r\n";
    }

    /**
     * 修改 rtc ssrc 为特定的值
     */
    public static String modifySdpSendSsrcLines(String sdp) {
        // Same rewrite as modifySdpScreenSendSsrcLines, but the first ssrc-group block gets 1000
        // and the second gets 1001, each with its own counter; a third block is copied unchanged.
        String[] lines = sdp.split("\r\n");
        List<String> newLines = new ArrayList<String>();
        int findCount = 0;
        int ssrcLines = 0;
        int ssrcLines2 = 0;

        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("a=ssrc-group:")) {
                findCount++;
            }
            if (findCount == 1 && ssrcLines == 0) {
                int startIndex = lines[i].indexOf(" ");
                int endIndex = lines[i].lastIndexOf(" ");
                String s = lines[i].substring(0, startIndex + 1) + 1000 + lines[i].substring(endIndex);
                newLines.add(s);
                ssrcLines++;
            } else if (findCount == 1 && ssrcLines <= 4) {
                int endIndex = lines[i].indexOf(" ");
                String s = lines[i].substring(0, 7) + 1000 + lines[i].substring(endIndex);
                newLines.add(s);
                ssrcLines++;
            } else if (findCount == 2 && ssrcLines2 == 0) {
                int startIndex = lines[i].indexOf(" ");
                int endIndex = lines[i].lastIndexOf(" ");
                String s = lines[i].substring(0, startIndex + 1) + 1001 + lines[i].substring(endIndex);
                newLines.add(s);
                ssrcLines2++;
            } else if (findCount == 2 && ssrcLines2 <= 4) {
                int endIndex = lines[i].indexOf(" ");
                String s = lines[i].substring(0, 7) + 1001 + lines[i].substring(endIndex);
                newLines.add(s);
                ssrcLines2++;
            } else {
                newLines.add(lines[i]);
            }
        }
        return join(newLines.toArray(), "\r\n") + "\r\n";
    }

    /**
     * 修改 rtx sdp
     */
    public static String modifySdpSsrcRtxSsrcLines(String sdp, List<Long> addSsrcs, List<Long> removeSsrcs,
                                                   Map<String, Roster> rosters) {
        // Drops the FID blocks of removed SSRCs, then inserts new FID blocks after the last
        // a=ssrc: line.
        String[] lines = sdp.split("\r\n");
        List<String> oldLines = new ArrayList<String>();
        List<String> newLines = new ArrayList<String>();
        for (int i = 0; i < lines.length; i++) {
            boolean hasSsrc = false;
            for (int j = 0; j < removeSsrcs.size(); j++) {
                // A line counts when it starts with "a=ssrc-group:FID " followed by the removed
                // value.
                if (lines[i].indexOf("a=ssrc-group:FID " + removeSsrcs.get(j)) == 0) {
                    hasSsrc = true;
                    break;
                }
            }
            if (!hasSsrc) {
                newLines.add(lines[i]);
            } else {
                // Together with the loop's i++ this skips the group line's four following lines,
                // the cname and msid lines of the primary and RTX SSRC.
                i = i + 4;
            }
        }

        oldLines.addAll(newLines);

        // If no a=ssrc: line remains, the index becomes 0 after the +1 and the new lines go before
        // the first line.
        int lastIndexOfSsrc = -1;
        for (int i = 0; i < oldLines.size(); i++) {
            if (oldLines.get(i).indexOf("a=ssrc:") == 0) {
                lastIndexOfSsrc = i;
            }
        }

        lastIndexOfSsrc = lastIndexOfSsrc + 1;
        newLines.clear();
        newLines.addAll(oldLines.subList(0, lastIndexOfSsrc));

        for (int i = 0; i < addSsrcs.size(); i++) {
            // Zero entries are skipped; each other SSRC gets fresh random cname, msid stream and
            // track ids.
            if (addSsrcs.get(i) != 0) {
                String cname = UUID.randomUUID().toString();
                String msLabel = UUID.randomUUID().toString();
                String label = UUID.randomUUID().toString();

                Roster roster = null;

                // When several rosters share the SSRC, the last one iterated wins; without a match
                // nothing is written for that SSRC.
                for (String uuid : rosters.keySet()) {
                    if (addSsrcs.get(i).longValue() == rosters.get(uuid).getSsrc().longValue()) {
                        roster = rosters.get(uuid);
                    }
                }

                if (roster != null) {
                    // The msid stream id is stored on the roster so the caller can map the stream
                    // back to it; the primary and RTX SSRC share the same cname and msid.
                    roster.setStreamId(msLabel);

                    newLines.add("a=ssrc-group:FID " + addSsrcs.get(i) + " " + roster.getRtxSsrc());
                    newLines.add("a=ssrc:" + addSsrcs.get(i) + " cname:" + cname);
                    newLines.add("a=ssrc:" + addSsrcs.get(i) + " msid:" + msLabel + " " + label);
                    newLines.add("a=ssrc:" + roster.getRtxSsrc() + " cname:" + cname);
                    newLines.add("a=ssrc:" + roster.getRtxSsrc() + " msid:" + msLabel + " " + label);
                }
            }
        }

        newLines.addAll(oldLines.subList(lastIndexOfSsrc, oldLines.size()));
        return join(newLines.toArray(), "\r\n") + "\r\n";
    }

    /**
     * 修改 sdp
     */
    public static String modifySdpSsrcLines(String sdp, List<Long> addSsrcs, List<Long> removeSsrcs,
                                            Map<String, Roster> rosters) {
        // Like modifySdpSsrcRtxSsrcLines without RTX: removes each line starting with
        // "a=ssrc:<removed>" and adds cname and msid lines for each nonzero new SSRC after the
        // last a=ssrc: line.
        String[] lines = sdp.split("\r\n");
        List<String> oldLines = new ArrayList<String>();
        List<String> newLines = new ArrayList<String>();

        for (int i = 0; i < lines.length; i++) {
            boolean hasSsrc = false;
            for (int j = 0; j < removeSsrcs.size(); j++) {
                // Only a=ssrc: lines are matched, so a=ssrc-group lines naming a removed SSRC
                // stay.
                if (lines[i].indexOf("a=ssrc:" + removeSsrcs.get(j)) == 0) {
                    hasSsrc = true;
                    break;
                }
            }
            if (!hasSsrc) {
                newLines.add(lines[i]);
            }
        }

        oldLines.addAll(newLines);

        // As in the RTX variant, no remaining a=ssrc: line means the index ends at 0 and new lines
        // go first.
        int lastIndexOfSsrc = -1;
        for (int i = 0; i < oldLines.size(); i++) {
            if (oldLines.get(i).indexOf("a=ssrc:") == 0) {
                lastIndexOfSsrc = i;
            }
        }
        lastIndexOfSsrc = lastIndexOfSsrc + 1;
        newLines.clear();
        newLines.addAll(oldLines.subList(0, lastIndexOfSsrc));

        for (int i = 0; i < addSsrcs.size(); i++) {
            if (addSsrcs.get(i) != 0) {
                String cname = UUID.randomUUID().toString();
                String msLabel = UUID.randomUUID().toString();
                String label = UUID.randomUUID().toString();
                newLines.add("a=ssrc:" + addSsrcs.get(i) + " cname:" + cname);
                newLines.add("a=ssrc:" + addSsrcs.get(i) + " msid:" + msLabel + " " + label);

                for (String uuid : rosters.keySet()) {
                    // Lines are written even when no roster matches; every matching roster, not
                    // just one, gets the stream id.
                    if (addSsrcs.get(i).equals(rosters.get(uuid).getSsrc())) {
                        rosters.get(uuid).setStreamId(msLabel);
                    }
                }
            }
        }
        newLines.addAll(oldLines.subList(lastIndexOfSsrc, oldLines.size()));
        return join(newLines.toArray(), "\r\n") + "\r\n";
    }

    /**
     * 修改 down sdp 总带宽 到特定值
     */
    public static String changeDownTotalBandwidth(String sdp, int bandwidth) {
        // Adds a b=AS:<bandwidth> line directly before each line containing "t=0 0"; b=AS is in
        // kbps, e.g. 2000 gives "b=AS:2000".
        String[] lines = sdp.split("\r\n");
        List<String> newLines = new ArrayList<String>();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("t=0 0")) {
                newLines.add("b=AS:" + bandwidth);
            }
            newLines.add(lines[i]);
        }
        return join(newLines.toArray(), "\r\n") + "\r\n";
    }

    /**
     * 修改 video sdp带宽 到特定值
     */
    public static String changeBandwidth(String sdp, int bandwidth) {
        // Inside each video section, replaces the b=AS and b=TIAS lines that follow the c= line
        // with new ones, capped at the existing b=AS value.
        String[] lines = sdp.split("\r\n");
        List<String> newLines = new ArrayList<String>();

        boolean isInVideo = false;
        for (int i = 0; i < lines.length; i++) {
            newLines.add(lines[i]);
            // lastIndexOf(prefix, 0) == 0 is a starts-with test.
            if (lines[i].lastIndexOf("m=video", 0) == 0) {
                isInVideo = true;
            } else if (isInVideo) {
                if (lines[i].lastIndexOf("c=", 0) == 0) {
                    // E.g. an existing b=AS:500 with bandwidth 800 lowers bandwidth to 500; the
                    // parameter itself changes, so later video sections use the lower value too.
                    if (lines[i + 1].lastIndexOf("b=AS:", 0) == 0) {
                        String oldBW = lines[i+1];
                        oldBW = oldBW.substring(oldBW.indexOf(':') + 1);
                        // Integer.parseInt throws NumberFormatException if the text after the
                        // colon is not a plain integer.
                        if(Integer.parseInt(oldBW) < bandwidth) {
                            bandwidth = Integer.parseInt(oldBW);
                        }
                        i += 1;
                    }
                    if (lines[i + 1].lastIndexOf("b=TIAS:", 0) == 0) {
                        i += 1;
                    }

                    newLines.add("b=AS:" + bandwidth);
                    // b=TIAS is in bps while b=AS is in kbps, hence the factor 1000: 500 gives
                    // b=TIAS:500000.
                    newLines.add("b=TIAS:" + bandwidth * 1000);
                } else if (lines[i].lastIndexOf("m=", 0) == 0 || "".equals(lines[i])) {
                    if (lines[i].lastIndexOf("m=video", 0) != 0) {
                        isInVideo = false;
                    }
                }
            }
        }

        return join(newLines.toArray(), "\r\n") + "\r\n";
    }

    /**
     * 修改 audio ssrc 唯一到列表最后一个
     */
    public static String onlyPreserveLastAudioSsrc(String sdp) {
        // Splits the SDP into segments starting at each m=video or m=audio match, and in each
        // audio section keeps only the a=ssrc: lines of the SSRC named on its last a=ssrc: line.
        List<String> segments = new ArrayList<String>();
        List<Integer> indices = new ArrayList<Integer>();
        String regex = "m=video|m=audio";
        Pattern r = Pattern.compile(regex);
        Matcher result = r.matcher(sdp);

        // The session part before the first media section is a segment too.
        indices.add(0);
        // Matches anywhere in the text, so each segment begins exactly at its m= line.
        while (result.find()) {
            indices.add(result.start());
        }

        indices.add(sdp.length());

        for (int i = 0; i < indices.size() - 1; i++) {
            segments.add(sdp.substring(indices.get(i), indices.get(i + 1)));
        }

        for (int i = 0; i < segments.size(); i++) {
            String segment = segments.get(i);
            // The segment includes its final CRLF, which split drops; the rebuilt segment appends
            // it again.
            if (segment.indexOf("m=audio") == 0) {

                String[] s = segment.split("\r\n");
                List<String> lines = Arrays.asList(s);
                Collections.reverse(lines);

                List<String> newLines = new ArrayList<String>();
                regex = "a=ssrc:(\\d*)";
                Pattern p = Pattern.compile(regex);
                String preservedSsrc = null;

                // lines is a fixed-size view of the array; reverse works on it because it only
                // swaps elements. The first match in reverse order is the last a=ssrc: line.
                for (String line : lines) {
                    Matcher match = p.matcher(line);
                    if (match.find()) {
                        preservedSsrc = match.group(1);
                        break;
                    }
                }

                // An audio section without any a=ssrc: line returns the whole original SDP,
                // discarding changes already made to earlier segments.
                if (preservedSsrc == null) {
                    return sdp;
                }

                // Back in their order, without the lines of the other SSRCs.
                Collections.reverse(lines);
                for (String line : lines) {
                    Matcher match = p.matcher(line);
                    if (match.find()) {
                        // E.g. with lines for SSRC 1 then SSRC 2, only the SSRC 2 lines stay;
                        // a=ssrc-group lines do not contain "a=ssrc:" and are kept.
                        if (!match.group(1).equals(preservedSsrc)) {
                            continue;
                        }
                    }
                    newLines.add(line);
                }

                segments.set(i, join(newLines.toArray(), "\r\n") + "\r\n");

            }
        }

        sdp = join(segments.toArray(), "");

        return sdp;
    }

    /**
     * Puts the separator between elements and not after the last; an empty array gives "". Callers
     * append their own trailing CRLF.
     */
    private static <T> String join(T[] a, T value) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < a.length; i++) {
            result.append(a[i]);
            if (i != (a.length - 1)) {
                result.append(value);
            }
        }
        return result.toString();
    }
}
