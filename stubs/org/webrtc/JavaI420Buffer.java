// Stand-in for the Android WebRTC library's org.webrtc.JavaI420Buffer: three planes in direct
// byte buffers (Y at full size, U and V at half width and height).
package org.webrtc;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;
    private final int strideY;
    private final int strideUV;
    private int refCount = 1;

    private JavaI420Buffer(int width, int height) {
        this.width = width;
        this.height = height;
        strideY = width;
        strideUV = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        dataY = ByteBuffer.allocateDirect(strideY * height);
        dataU = ByteBuffer.allocateDirect(strideUV * chromaHeight);
        dataV = ByteBuffer.allocateDirect(strideUV * chromaHeight);
    }

    public static JavaI420Buffer allocate(int width, int height) {
        return new JavaI420Buffer(width, height);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public ByteBuffer getDataY() {
        return dataY;
    }

    public ByteBuffer getDataU() {
        return dataU;
    }

    public ByteBuffer getDataV() {
        return dataV;
    }

    public int getStrideY() {
        return strideY;
    }

    public int getStrideU() {
        return strideUV;
    }

    public int getStrideV() {
        return strideUV;
    }

    @Override
    public synchronized void retain() {
        refCount++;
    }

    @Override
    public synchronized void release() {
        if (refCount > 0) {
            refCount--;
        }
    }
}
