package com.selbemex.entities;

/**
 * One row of the statistics list (StatsAdapter): texts ready to show, and the fraction lost.
 */
public class StatsItemBean {
    private String terminal;
    private String chanel;
    private String codec;
    private String resolution;
    private String frameRate;
    private String bitRate;
    private String jitter;
    private double fractionLost;

    public String getTerminal() {
        return terminal;
    }

    public String getChanel() {
        return chanel;
    }

    public String getCodec() {
        return codec;
    }

    public String getResolution() {
        return resolution;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public String getBitRate() {
        return bitRate;
    }

    public String getJitter() {
        return jitter;
    }

    public double getFractionLost() {
        return fractionLost;
    }
}
