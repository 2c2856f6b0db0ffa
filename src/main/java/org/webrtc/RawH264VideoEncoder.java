/*
 * Acts as a WebRTC VideoEncoder that does no encoding itself. H.264 data made elsewhere arrives as
 * byte arrays in a shared queue. Each accepted encode() call only queues an EncodedImage.Builder
 * holding the frame's capture time and rotation, plus the fixed size given to the constructor. An
 * output thread started by initEncode() pairs each queued builder with the next byte array, marks
 * it key or delta from its NAL unit type and passes it to the callback. The encode-side methods
 * must stay on one thread, checked by encodeThreadChecker, and release() stops and joins the
 * output thread.
 */
package org.webrtc;

import android.annotation.TargetApi;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

@TargetApi(19)
class RawH264VideoEncoder implements VideoEncoder {
    private static final String TAG = "RawH264VideoEncoder";

    /**
     * encode() refuses a frame only when more than this many builders wait, so the queue can reach
     * four entries: at size 3 the check passes and one more is offered.
     */
    private static final int MAX_ENCODER_Q_SIZE = 3;
    private static final int MEDIA_CODEC_RELEASE_TIMEOUT_MS = 5000;
    private static final int DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US = 100000;

    /**
     * Upper bound applied to the framerate passed to setRateAllocation.
     */
    private static final int MAX_VIDEO_FRAMERATE = 30;

    /**
     * Parameters for the encoder.
     */
    private final Map<String, String> params;
    private final int keyFrameIntervalSec; // Base interval for generating key frames.
    // Interval at which to force a key frame.
    private final long forcedKeyFrameNs;
    // Adjusts the bitrate for the encoder to match the transport rate.
    private final BitrateAdjuster bitrateAdjuster;
    // Presentation timestamp of the last requested keyframe.
    private long lastKeyFrameNs;

    // Builders of frames waiting for encoded data; bounded by MAX_ENCODER_Q_SIZE.
    private final BlockingDeque<EncodedImage.Builder> outputBuilders;

    // --- Only accessed on the output thread.
    @Nullable
    private ByteBuffer configBuffer;
    /**
     * Bitrate in bps read from the adjuster in initEncode; in this class it is only logged.
     */
    private int adjustedBitrate;

    // Whether the encoder is running. Volatile so that the output thread can watch this value and
    // exit when the encoder stops.
    private volatile boolean running;
    // Exception thrown during shutdown, reported by release().
    @Nullable
    private volatile Exception shutdownException;

    // Thread that delivers encoded frames to the user callback.
    @Nullable private Thread outputThread;

    // Receives the encoded frames.
    private Callback callback;
    /**
     * Copied from the settings, but getScalingSettings here returns OFF either way.
     */
    private boolean automaticResizeOn;

    /**
     * Binds to the first thread that calls a checked method after detachThread. The constructor
     * and release() detach it, so the owning thread may change between sessions.
     */
    private final ThreadUtils.ThreadChecker encodeThreadChecker = new ThreadUtils.ThreadChecker();
    /**
     * Detached in initEncodeInternal before the thread is created, then claimed by the output
     * thread on its first deliverEncodedImage call.
     */
    private final ThreadUtils.ThreadChecker outputThreadChecker = new ThreadUtils.ThreadChecker();

    //record consecutive delivery failures
    private int sum_errors = 0;
    /**
     * Counts accepted frames modulo 30 for the periodic debug log.
     */
    private int sum_frames = 0;

    /**
     * Shared with the producer of H.264 data; a ConcurrentLinkedQueue lets the producer and the
     * output thread poll and add without their own locking.
     */
    private ConcurrentLinkedQueue<byte[]> nal_queue;
    /**
     * Fixed stream size from the constructor, stamped on every output image.
     */
    private int width;
    private int height;

    public RawH264VideoEncoder(Map<String, String> params, BitrateAdjuster bitrateAdjuster, ConcurrentLinkedQueue<byte[]> queue, int w,
                               int h) {
        this.outputBuilders = new LinkedBlockingDeque<>();
        this.params = params;
        // The key-frame interval is fixed at 15 and the forced key-frame interval at 0.
        this.keyFrameIntervalSec = 15;
        this.forcedKeyFrameNs = 0;
        this.bitrateAdjuster = bitrateAdjuster;
        //nal queue to get h264 stream
        this.nal_queue = queue;
        this.width = w;
        this.height = h;
        // Detaching here lets the thread that first calls initEncode become the encode thread.
        this.encodeThreadChecker.detachThread();
    }

    @Override
    public VideoCodecStatus initEncode(Settings settings, Callback callback) {
        encodeThreadChecker.checkIsOnValidThread();

        this.callback = callback;
        automaticResizeOn = settings.automaticResizeOn;

        // Start bitrates of 300 kbps or less are raised to 320 kbps.
        if (settings.startBitrate != 0 && settings.maxFramerate != 0) {
            int bitrate;
            if (settings.startBitrate > 300)
                bitrate = settings.startBitrate;
            else
                bitrate = 320;

            bitrateAdjuster.setTargets(bitrate * 1000, settings.maxFramerate);
        }
        adjustedBitrate = bitrateAdjuster.getAdjustedBitrateBps();

        Logging.d(TAG, "initEncode\u001ARawH264): " + width + " x " + height + ". @ " + settings.startBitrate
                + "kbps. Fps: " + settings.maxFramerate + " adjustedBitrate=" + adjustedBitrate);

        return initEncodeInternal();
    }

    private VideoCodecStatus initEncodeInternal() {
        try {
            encodeThreadChecker.checkIsOnValidThread();
            // -1 marks that no key frame has been requested in this session.
            lastKeyFrameNs = -1;
        } catch (IllegalStateException e) {
            // A call from the wrong thread makes checkIsOnValidThread throw, which is reported as
            // FALLBACK_SOFTWARE.
            Logging.e(TAG, "initEncodeInternal failed", e);
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        }

        // Start the output thread.
        outputThreadChecker.detachThread();
        // Detaching the output checker first lets the new thread claim it on its first poll.
        outputThread = createOutputThread();
        if (outputThread == null) {
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        } else {
            // running is set before start() so the loop does not see false and exit at once.
            running = true;
            outputThread.start();
        }
        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus release() {
        encodeThreadChecker.checkIsOnValidThread();
        final VideoCodecStatus returnValue;

        if (outputThread == null) {
            returnValue = VideoCodecStatus.OK;
        } else {
            // The outputThread exits once running is false.
            running = false;
            // Waits up to 5000 ms for the loop to see running false and run
            // releaseCodecOnOutputThread. On timeout, TIMEOUT is returned and outputThread is
            // still cleared below.
            if (!ThreadUtils.joinUninterruptibly(outputThread, MEDIA_CODEC_RELEASE_TIMEOUT_MS)) {
                Logging.e(TAG, "encoder release timeout");
                returnValue = VideoCodecStatus.TIMEOUT;
            } else if (shutdownException != null) {
                Logging.e(TAG, "Media encoder release exception", shutdownException);
                returnValue = VideoCodecStatus.ERROR;
            } else {
                returnValue = VideoCodecStatus.OK;
            }
        }

        outputThread = null;
        // Pending builders are dropped so a later session starts empty; nal_queue is left
        // untouched.
        outputBuilders.clear();
        // Detaching lets the next initEncode come from a different thread.
        encodeThreadChecker.detachThread();

        return returnValue;
    }

    @Override
    public VideoCodecStatus encode(VideoFrame videoFrame, EncodeInfo encodeInfo) {
        encodeThreadChecker.checkIsOnValidThread();
        // Without an output thread, before initEncode or after release, nothing would drain the
        // queue.
        if (outputThread == null) {
            return VideoCodecStatus.UNINITIALIZED;
        }
        if (outputBuilders.size() > MAX_ENCODER_Q_SIZE) {
            Logging.e(TAG, "Dropped frame, encoder queue full");
            return VideoCodecStatus.NO_OUTPUT;
        }
        sum_frames++;
        if (sum_frames % 30 == 0) { //debug
            sum_frames = 0;
            Logging.d(TAG, "RawH264 get here for 30 frames!");
        }

        // The builder holds only metadata; its buffer and frame type are filled on the output
        // thread. Key-frame requests in encodeInfo are not read.
        final EncodedImage.Builder builder = EncodedImage.builder()
                .setCaptureTimeNs(videoFrame.getTimestampNs())
                .setCompleteFrame(true)
                .setEncodedWidth(width)
                .setEncodedHeight(height)
                .setRotation(videoFrame.getRotation());
        // The deque is unbounded, so offer always succeeds; the size check above is the only
        // limit.
        outputBuilders.offer(builder);
        return VideoCodecStatus.OK;
    }


    @Override
    public VideoCodecStatus setChannelParameters(short packetLoss, long roundTripTimeMs) {
        encodeThreadChecker.checkIsOnValidThread();
        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus setRateAllocation(
            BitrateAllocation allocation, int framerate) {
        encodeThreadChecker.checkIsOnValidThread();
        // Example: a requested 60 fps is lowered to 30 before being passed to the adjuster.
        if (framerate > MAX_VIDEO_FRAMERATE) {
            framerate = MAX_VIDEO_FRAMERATE;
        }
        bitrateAdjuster.setTargets(allocation.getSum(), framerate);
        return VideoCodecStatus.OK;
    }

    @Override
    public ScalingSettings getScalingSettings() {
        encodeThreadChecker.checkIsOnValidThread();
        // Scaling is always off for this encoder.
        return ScalingSettings.OFF;
    }


    @Override
    public String getImplementationName() {
        return TAG;
    }

    @Nullable
    private Thread createOutputThread() {
        // The loop checks the volatile running flag between polls, so release() stops it after the
        // current poll ends.
        return new Thread("rawh264-encoder") {
            @Override
            public void run() {
                while (running) {
                    deliverEncodedImage();
                }
                releaseCodecOnOutputThread();
            }
        };
    }

    protected void deliverEncodedImage() {
        outputThreadChecker.checkIsOnValidThread();
        try {
            final EncodedImage.Builder builder = outputBuilders.poll();
            // With no frame waiting, the thread pauses for a very short time and polls again.
            // Interruption is ignored, so only running ends the loop.
            if (builder == null) {
                try {
                    TimeUnit.NANOSECONDS.sleep(15);
                } catch (InterruptedException e) {

                }
            } else {
                // One array is taken per builder, so a frame's timestamp is matched with whatever
                // data is next in nal_queue; the pairing is by order only.
                final byte[] byteData = nal_queue.poll();
                // A null array or one under 5 bytes uses up the builder without delivering a
                // frame.
                if (byteData != null && byteData.length >= 5) {
                    sum_errors = 0;

                    //derive the frame type from the nal unit type
                    final byte nal = byteData[4];
                    // Example: header 0x65 gives 0x65 & 0x1F = 5, a key frame; 0x67 gives 7 (key);
                    // 0x41 gives 1, a delta frame.
                    boolean isKeyFrame = (nal & 0x1F) == 5 /*idr_frame*/ || (nal & 0x1F) == 7 /*sps*/ || (nal & 0x1F) == 8/*pps*/;

                    this.bitrateAdjuster.reportEncodedFrame(byteData.length);

                    // The bytes are copied into a direct buffer and rewound so the reader starts
                    // at position 0.
                    final ByteBuffer frameBuffer = ByteBuffer.allocateDirect(byteData.length);
                    frameBuffer.put(byteData);
                    ((Buffer) frameBuffer).rewind();

                    final EncodedImage.FrameType frameType = isKeyFrame
                            ? EncodedImage.FrameType.VideoFrameKey
                            : EncodedImage.FrameType.VideoFrameDelta;

                    builder.setBuffer(frameBuffer).setFrameType(frameType);
                    // The callback runs on the output thread, not the encode thread.
                    this.callback.onEncodedFrame(builder.createEncodedImage(), new CodecSpecificInfo());
                } else {
                    sum_errors += 1;
                    if (byteData == null)
                        Logging.w(TAG, "deliverEncodedImage RawH264 no data available:" + sum_errors);
                }
            }
        } catch (IllegalStateException e) {
            // Exceptions are logged and swallowed so one bad poll does not end the output loop.
            Logging.e(TAG, "deliverEncodedImage failed", e);
        } catch (Exception ex) {
            Logging.w(TAG, "deliverEncodedImage failed: " + ex.getMessage());
        }
    }

    private void releaseCodecOnOutputThread() {
        outputThreadChecker.checkIsOnValidThread();
        Logging.d(TAG, "Releasing RWA H264 on output thread");

        // No native resources are held, so release only clears configBuffer.
        configBuffer = null;
        Logging.d(TAG, "Release on output thread done");
    }

    /**
     * Returns OK without touching the adjuster.
     */
    private VideoCodecStatus updateBitrate() {
        return VideoCodecStatus.OK;
    }

    @Override
    protected void finalize() {}
}
