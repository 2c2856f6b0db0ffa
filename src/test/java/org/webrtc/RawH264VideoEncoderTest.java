package org.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing a raw H.264 stream: the encoder passes each queued unit on as one encoded frame. */
@RunWith(RobolectricTestRunner.class)
public class RawH264VideoEncoderTest {

    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xe0, 0x1f};
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, 1, 2, 3};
    private static final byte[] SLICE = {0, 0, 0, 1, 0x41, 4, 5};

    private static class Adjuster implements BitrateAdjuster {
        int targetBps;
        int encodedBytes;

        @Override
        public void setTargets(int targetBitrateBps, int targetFps) {
            targetBps = targetBitrateBps;
        }

        @Override
        public void reportEncodedFrame(int size) {
            encodedBytes += size;
        }

        @Override
        public int getAdjustedBitrateBps() {
            return targetBps;
        }

        @Override
        public int getCodecConfigFramerate() {
            return 30;
        }
    }

    @Test
    public void queuedUnitsBecomeEncodedFramesInOrderWithTheirFrameType() throws Exception {
        ConcurrentLinkedQueue<byte[]> queue = new ConcurrentLinkedQueue<>();
        queue.add(SPS);
        queue.add(IDR);
        queue.add(SLICE);
        Adjuster adjuster = new Adjuster();
        RawH264VideoEncoder encoder = new RawH264VideoEncoder(null, adjuster, queue, 1280, 720);
        List<EncodedImage> out = new ArrayList<>();
        CountDownLatch three = new CountDownLatch(3);
        VideoEncoder.Settings settings = new VideoEncoder.Settings(1, 1280, 720, 250, 30, false);

        assertEquals(VideoCodecStatus.OK, encoder.initEncode(settings, (frame, info) -> {
            synchronized (out) {
                out.add(frame);
            }
            three.countDown();
        }));
        // A start bitrate under 300 kbps is raised to 320 kbps.
        assertEquals(320000, adjuster.targetBps);
        VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(16, 16), 90, 1000L);
        for (int i = 0; i < 3; i++) {
            assertEquals(VideoCodecStatus.OK, encoder.encode(frame, new VideoEncoder.EncodeInfo(new EncodedImage.FrameType[0])));
        }
        assertEquals(true, three.await(5, TimeUnit.SECONDS));
        assertEquals(VideoCodecStatus.OK, encoder.release());

        assertEquals(EncodedImage.FrameType.VideoFrameKey, out.get(0).frameType);
        assertEquals(EncodedImage.FrameType.VideoFrameKey, out.get(1).frameType);
        assertEquals(EncodedImage.FrameType.VideoFrameDelta, out.get(2).frameType);
        assertArrayEquals(SLICE, bytes(out.get(2).buffer));
        assertEquals(1280, out.get(2).encodedWidth);
        assertEquals(90, out.get(2).rotation);
        assertEquals(SPS.length + IDR.length + SLICE.length, adjuster.encodedBytes);
    }

    @Test
    public void encodeBeforeInitIsRefused() {
        RawH264VideoEncoder encoder = new RawH264VideoEncoder(null, new Adjuster(), new ConcurrentLinkedQueue<>(), 640, 360);
        VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(16, 16), 0, 0L);
        assertEquals(VideoCodecStatus.UNINITIALIZED,
                encoder.encode(frame, new VideoEncoder.EncodeInfo(new EncodedImage.FrameType[0])));
    }

    private static byte[] bytes(ByteBuffer buffer) {
        byte[] b = new byte[buffer.remaining()];
        buffer.duplicate().get(b);
        return b;
    }
}
