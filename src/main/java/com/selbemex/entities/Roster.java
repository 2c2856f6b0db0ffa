/*
 * Mutable record pairing a uuid with a stream type and id, ssrc and rtxSsrc values and a
 * SELBEMEXView reference, each behind a plain getter and setter.
 */
package com.selbemex.entities;

import com.selbemex.SELBEMEXView;

public class Roster {
    private String uuid;
    private String streamType;
    private String streamId;
    private long ssrc;
    private long rtxSsrc;
    private SELBEMEXView view;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /**
     * Boxes the long field to a Long, so the result is never null; the value is 0 until set.
     */
    public Long getSsrc() {
        return ssrc;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException.
     */
    public void setSsrc(Long ssrc) {
        this.ssrc = ssrc;
    }

    public long getRtxSsrc() {
        return rtxSsrc;
    }

    public void setRtxSsrc(long rtxSsrc) {
        this.rtxSsrc = rtxSsrc;
    }

    public SELBEMEXView getView() {
        return view;
    }

    public void setView(SELBEMEXView view) {
        this.view = view;
    }

    /**
     * Prints view through its own toString, and a null view shows as null.
     */
    @Override
    public String toString() {
        return "Roster{" +
                "uuid='" + uuid + '\'' +
                ", streamType='" + streamType + '\'' +
                ", streamId='" + streamId + '\'' +
                ", ssrc=" + ssrc +
                ", view=" + view +
                '}';
    }
}
