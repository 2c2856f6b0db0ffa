package com.selbemex.entities;

/**
 * One stream's statistics as SELBEMEX.getMediaStatistics reports them.
 */
public class MediaStats {
    private String uuid;
    private String direction;
    private String mediaType;
    private String resolution;
    private String codec;
    private int frameRate;
    private int bitrate;
    private int packets;
    private int packetsLost;
    private double fractionLost;
    private int jitter;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setPackets(int packets) {
        this.packets = packets;
    }

    public void setPacketsLost(int packetsLost) {
        this.packetsLost = packetsLost;
    }

    public void setFractionLost(double fractionLost) {
        this.fractionLost = fractionLost;
    }

    public void setJitter(int jitter) {
        this.jitter = jitter;
    }
}
