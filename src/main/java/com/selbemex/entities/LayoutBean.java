/*
 * Mutable record of one layout state: view strings for guests and hosts, a quality string, a time
 * value, participant and ssrc lists, an rtx map and a nested PresentationBean. Most getters return
 * fields as stored, but getParticipants and getSsrcs turn a null field into an empty list, so only
 * those two can be iterated without a null check. toString prints the raw fields, so a null list
 * shows as null there even when its getter returns [].
 */
package com.selbemex.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayoutBean {
    private PresentationBean presentation;
    private String view;
    private String guest_view;
    private String host_view;
    private String quality;
    /**
     * Primitive fields such as time, ignore and used default to 0.0 and false when never set.
     */
    private double time;
    private boolean ignore;
    private List<String> missing;
    private List<String> participants;
    /**
     * Boxed Long elements may be null, and unboxing such an element into a long throws
     * NullPointerException.
     */
    private List<Long> ssrcs;
    private Map<String, Long> rtx_ssrcs_map;
    private List<String> resos;
    private boolean used;

    public PresentationBean getPresentation() {
        return presentation;
    }

    public void setPresentation(PresentationBean presentation) {
        this.presentation = presentation;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getGuest_view() {
        return guest_view;
    }

    public void setGuest_view(String guest_view) {
        this.guest_view = guest_view;
    }

    public String getHost_view() {
        return host_view;
    }

    public void setHost_view(String host_view) {
        this.host_view = host_view;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    /**
     * Unlike getParticipants, this returns null when the field was never set.
     */
    public List<String> getMissing() {
        return missing;
    }

    public void setMissing(List<String> missing) {
        this.missing = missing;
    }

    /**
     * A null field yields a fresh ArrayList on each call, so adding to it stores nothing; once the
     * field is set, the stored list itself comes back and edits reach it.
     */
    public List<String> getParticipants() {
        return participants == null ? new ArrayList<>() : participants;
    }

    public void setParticipants(List<String> participants) {
        this.participants = participants;
    }

    public List<Long> getSsrcs() {
        return ssrcs == null ? new ArrayList<>() : ssrcs;
    }

    public void setSsrcs(List<Long> ssrcs) {
        this.ssrcs = ssrcs;
    }

    /**
     * Returned as stored and may be null; a missing key gives null from get, and unboxing that
     * null into a long throws NullPointerException.
     */
    public Map<String, Long> getRtx_ssrcs_map() {
        return rtx_ssrcs_map;
    }

    public void setRtx_ssrcs_map(Map<String, Long> rtx_ssrcs_map) {
        this.rtx_ssrcs_map = rtx_ssrcs_map;
    }

    public List<String> getResos() {
        return resos;
    }

    public void setResos(List<String> resos) {
        this.resos = resos;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    @Override
    public String toString() {
        return "LayoutBean{" +
                "presentation=" + presentation +
                ", view='" + view + '\'' +
                ", guest_view='" + guest_view + '\'' +
                ", host_view='" + host_view + '\'' +
                ", quality='" + quality + '\'' +
                ", time=" + time +
                ", ignore=" + ignore +
                ", missing=" + missing +
                ", participants=" + participants +
                ", ssrcs=" + ssrcs +
                ", rtx_ssrcs_map=" + rtx_ssrcs_map +
                ", resos=" + resos +
                ", used=" + used +
                '}';
    }

    /**
     * Static nested, so it holds no reference to a LayoutBean and can be built on its own; its
     * longs default to 0.
     */
    public static class PresentationBean {
        private long rtxSsrc;
        private long ssrc;
        private String uuid;

        public long getRtxSsrc() {
            return rtxSsrc;
        }

        public void setRtxSsrc(long rtxSsrc) {
            this.rtxSsrc = rtxSsrc;
        }

        public long getSsrc() {
            return ssrc;
        }

        public void setSsrc(long ssrc) {
            this.ssrc = ssrc;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public String toString() {
            return "PresentationBean{" +
                    "rtxSsrc=" + rtxSsrc +
                    ", ssrc=" + ssrc +
                    ", uuid='" + uuid + '\'' +
                    '}';
        }
    }
}
