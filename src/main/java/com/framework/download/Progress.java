package com.framework.download;

/**
 * How much of a download has arrived: bytes so far and in all (-1 when the server did not say).
 */
public class Progress {

    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * 0 to 100; 0 while the total is unknown.
     */
    public int getPercent() {
        return totalBytes > 0 ? (int) (currentBytes * 100 / totalBytes) : 0;
    }

    @Override
    public String toString() {
        return "Progress{currentBytes=" + currentBytes + ", totalBytes=" + totalBytes + '}';
    }
}
