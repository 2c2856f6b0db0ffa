// Stand-in for the custom libwebrtc build's org.webrtc.H264Decoder (a native FFmpeg decoder). No
// decoder is rebuilt: each decoder handle keeps the size it was initialised with and, for every
// access unit that carries a picture (a slice, NAL types 1 and 5), hands the callback a blank I420
// frame of that size; parameter sets and other units give no frame.
package org.webrtc;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class H264Decoder {
    private static final AtomicLong handles = new AtomicLong();
    private static final ConcurrentHashMap<Long, Session> sessions = new ConcurrentHashMap<>();

    private static class Session {
        int width;
        int height;
        MyDecoderCallback callback;
    }

    public long createNativeVideoDecoder() {
        long handle = handles.incrementAndGet();
        sessions.put(handle, new Session());
        return handle;
    }

    /** Returns the callback handle, or 0 when the decoder is unknown or the size is unusable. */
    public long initDecode(long decoder, int width, int height, MyDecoderCallback callback) {
        Session s = sessions.get(decoder);
        if (s == null || width <= 0 || height <= 0 || callback == null) {
            return 0;
        }
        s.width = width;
        s.height = height;
        s.callback = callback;
        return decoder;
    }

    /** 0 when the unit was taken, a negative value when the decoder is not ready. */
    public int Decode(long decoder, boolean keyFrame, long timeMs, byte[] data) {
        Session s = sessions.get(decoder);
        if (s == null || s.callback == null) {
            return -1;
        }
        int start = data.length > 2 && data[0] == 0 && data[1] == 0 && data[2] == 1 ? 3 : 4;
        if (data.length <= start) {
            return -2;
        }
        int type = data[start] & 0x1f;
        if (type == 1 || type == 5) {
            JavaI420Buffer buffer = JavaI420Buffer.allocate(s.width, s.height);
            s.callback.onDecodedFrame(new VideoFrame(buffer, 0, timeMs * 1000000L));
        }
        return 0;
    }

    public void Release(long decoder, long callback) {
        sessions.remove(decoder);
    }
}
