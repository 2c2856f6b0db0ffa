/*
 * Holds a pair of byte counts for a transfer, the total length and how much has been moved so far;
 * getProgress gives the fraction done.
 */
package com.framework.lib.net.progress;

public class ProgressInfo {
    /**
     * 总长度
     */
    private long contentLength;
    /**
     * 当前长度
     */
    private long curLength;

    public ProgressInfo(long contentLength, long curLength) {
        this.contentLength = contentLength;
        this.curLength = curLength;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getCurLength() {
        return curLength;
    }

    public void setCurLength(long curLength) {
        this.curLength = curLength;
    }

    /**
     * Float division of current by total, e.g. 50 of 200 gives 0.25; a total of 0 gives Infinity
     * or NaN instead of throwing.
     */
    public float getProgress() {
        return (float) curLength / (float) contentLength;
    }

    @Override
    public String toString() {
        return "ProgressInfo{" +
                "contentLength=" + contentLength +
                ", curLength=" + curLength +
                '}';
    }
}
