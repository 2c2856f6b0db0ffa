/*
 * Acts as a WebRTC VideoEncoder whose H.264 encoding is done by a native camera device reached
 * through Device and Parameter. Frames passed to encode() are not read for pixels: each accepted
 * call only queues an EncodedImage.Builder with timestamp, rotation and a stream size chosen from
 * the start bitrate. initEncode() either opens and configures the device when the static
 * camera_opened flag is false, or pushes changed size, framerate and bitrate to the open device,
 * then starts an output thread. That thread pairs each queued builder with the next chunk read
 * from the device and passes it to the callback. 100 consecutive failed reads clear camera_opened
 * so that the next initEncode reopens the device.
 */
package org.webrtc;

import android.annotation.TargetApi;

import com.vhd.camera.Device;
import com.vhd.camera.Parameter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

// Encoder using vhdcamera encoder
@TargetApi(19)
class VHDCameraVideoEncoder implements VideoEncoder {
    private static final String TAG = "VHDCameriaVideoEncoder";

    /**
     * A frame is dropped only when more than two builders wait, so up to three can queue.
     */
    private static final int MAX_ENCODER_Q_SIZE = 2;
    private static final int MEDIA_CODEC_RELEASE_TIMEOUT_MS = 5000;
    private static final int DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US = 100000;

    /**
     * Upper bound for framerates passed to setRateAllocation and for the device framerate on
     * reopen.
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

    //whether the camera is open; cleared to force reopening
    private static boolean camera_opened = true;

    //Parameters last applied to the camera
    private static int mWidth;
    /**
     * These statics start at 0 and are shared by all instances, so the first updateParameter call
     * sends every value and later calls send only changes. The static camera_opened flag above
     * starts true, so the first session takes the update path, not the open path.
     */
    private static int mHeight;
    private static int mFrameRate;
    private static int mBitrate;

    /**
     * Stream size chosen in initEncode from the start bitrate and sent to the device.
     */
    private int width;
    private int height;

    //record total failed for reopening camera
    private int sum_errors = 0;
    // Presentation timestamp of the last requested keyframe.
    private long lastKeyFrameNs;

    // Builders of frames waiting for encoded data; bounded by MAX_ENCODER_Q_SIZE.
    private final BlockingDeque<EncodedImage.Builder> outputBuilders;

    // --- Only accessed on the output thread.
    @Nullable
    private ByteBuffer configBuffer;
    /**
     * Bitrate in bps read from the adjuster in initEncode; here it is only logged.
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
     * Decides in getScalingSettings whether scaling thresholds are returned or OFF.
     */
    private boolean automaticResizeOn;

    /**
     * Binds to the first thread that calls a checked method after detachThread, which the
     * constructor and release() call.
     */
    private final ThreadUtils.ThreadChecker encodeThreadChecker = new ThreadUtils.ThreadChecker();
    private final ThreadUtils.ThreadChecker outputThreadChecker = new ThreadUtils.ThreadChecker();

    private boolean start_encoding;

    public VHDCameraVideoEncoder(Map<String, String> params, int keyFrameIntervalSec,
                                 int forceKeyFrameIntervalMs, BitrateAdjuster bitrateAdjuster) {
        this.outputBuilders = new LinkedBlockingDeque<>();
        this.params = params;
        this.keyFrameIntervalSec = keyFrameIntervalSec;
        // Example: 3000 ms becomes 3,000,000,000 ns, and 0 turns off forced key frames in
        // shouldForceKeyFrame.
        this.forcedKeyFrameNs = TimeUnit.MILLISECONDS.toNanos(forceKeyFrameIntervalMs);
        this.bitrateAdjuster = bitrateAdjuster;
        // Detaching lets the thread that first calls initEncode become the encode thread.
        this.encodeThreadChecker.detachThread();
    }

    @Override
    public VideoCodecStatus initEncode(Settings settings, Callback callback) {
        encodeThreadChecker.checkIsOnValidThread();

        this.callback = callback;
        automaticResizeOn = settings.automaticResizeOn;

        //Pick the vhdcamera stream size from the start bitrate
        if (settings.startBitrate >= 1500) {
            width = 1920;
            height = 1080;
        } else if (settings.startBitrate >= 800) {
            width = 1280;
            height = 720;
        } else if (settings.startBitrate >= 512) {
            width = 960;
            height = 540;
        } else {
            width = 640;
            height = 360;
        }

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

        Logging.d(TAG, "initEncode: " + width + " x " + height + ". @ " + settings.startBitrate
                + "kbps. Fps: " + settings.maxFramerate + " adjustedBitrate=" + adjustedBitrate);

        start_encoding = false;

        return initEncodeInternal();
    }

    private VideoCodecStatus initEncodeInternal() {
        try {
            encodeThreadChecker.checkIsOnValidThread();
            // With forcing on, -1 means the first frame whose timestamp passes the interval forces
            // a key frame.
            lastKeyFrameNs = -1;
        } catch (IllegalStateException e) {
            // A call from the wrong thread is reported as FALLBACK_SOFTWARE.
            Logging.e(TAG, "initEncodeInternal failed", e);
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        }

        // Start the output thread.
        outputThreadChecker.detachThread();
        // createOutputThread also opens or updates the device; null means opening or starting
        // capture failed, which becomes FALLBACK_SOFTWARE.
        outputThread = createOutputThread();
        if (outputThread == null) {
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        } else {
            // running is set before start() so the loop does not exit at once.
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
            // Waits up to 5000 ms for the loop to end; on timeout, TIMEOUT is returned and
            // outputThread is still cleared.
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

        // outputBuilders is not cleared here, so builders still queued are polled by the next
        // session's thread.
        outputThread = null;
        // Detaching lets the next initEncode come from a different thread.
        encodeThreadChecker.detachThread();

        return returnValue;
    }

    @Override
    public VideoCodecStatus encode(VideoFrame videoFrame, EncodeInfo encodeInfo) {
        encodeThreadChecker.checkIsOnValidThread();
        if (outputThread == null) {
            return VideoCodecStatus.UNINITIALIZED;
        }
        if (outputBuilders.size() > MAX_ENCODER_Q_SIZE) {
            Logging.e(TAG, "Dropped frame, encoder queue full");
            return VideoCodecStatus.NO_OUTPUT;
        }

        boolean requestedKeyFrame = false;
        // A key frame is requested if any of the frame types asks for VideoFrameKey.
        for (EncodedImage.FrameType frameType : encodeInfo.frameTypes) {
            if (frameType == EncodedImage.FrameType.VideoFrameKey) {
                requestedKeyFrame = true;
            }
        }

        // The request goes to the device before the builder is queued. The delivered frame type is
        // still taken from the NAL header of the data read later.
        if (requestedKeyFrame || shouldForceKeyFrame(videoFrame.getTimestampNs())) {
            requestKeyFrame(videoFrame.getTimestampNs());
        }

        // The builder holds only metadata; buffer and frame type are set on the output thread.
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
    public VideoCodecStatus setRateAllocation(BitrateAllocation allocation, int framerate) {
        encodeThreadChecker.checkIsOnValidThread();
        // Example: 60 fps is lowered to 30 before reaching the adjuster; the device learns new
        // targets only on the next initEncode.
        if (framerate > MAX_VIDEO_FRAMERATE) {
            framerate = MAX_VIDEO_FRAMERATE;
        }
        bitrateAdjuster.setTargets(allocation.getSum(), framerate);
        return VideoCodecStatus.OK;
    }

    @Override
    public ScalingSettings getScalingSettings() {
        encodeThreadChecker.checkIsOnValidThread();
        // With automatic resize on, the fixed low and high thresholds shown are returned;
        // otherwise scaling is OFF.
        return automaticResizeOn
                ? new ScalingSettings(24 /* low */, 37 /* high */)
                : ScalingSettings.OFF;
    }

    @Override
    public String getImplementationName() {
        return "VHDHWEncoder";
    }

    private boolean shouldForceKeyFrame(long presentationTimestampNs) {
        encodeThreadChecker.checkIsOnValidThread();
        // Example: with a 3 s interval and lastKeyFrameNs of -1, the limit is 2,999,999,999 ns, so
        // a frame at 3,000,000,000 ns forces a key frame.
        return forcedKeyFrameNs > 0 && presentationTimestampNs > lastKeyFrameNs + forcedKeyFrameNs;
    }

    private void requestKeyFrame(long presentationTimestampNs) {
        encodeThreadChecker.checkIsOnValidThread();
        try {
            Device.native_sendCommand(0); //request iframe
        } catch (IllegalStateException e) {
            Logging.e(TAG, "requestKeyFrame failed", e);
            return;
        }

        // Recorded only when the device call did not throw, so a failed request is retried on a
        // later frame when forcing applies.
        lastKeyFrameNs = presentationTimestampNs;
    }

    @Nullable
    private Thread createOutputThread() {
        int mProfile = 8;
        int mRateControlMode = 2;
        String mDeviceName = "/dev/video1";
        // Reopen path, taken only after camera_opened was cleared by failed reads: it configures
        // every parameter before open and start capture. mFrameRate and mBitrate are updated here,
        // but mWidth and mHeight are not.
        if (!camera_opened) {
            mFrameRate = bitrateAdjuster.getCodecConfigFramerate();
            mBitrate = bitrateAdjuster.getAdjustedBitrateBps();
            int mIFramePeroid = keyFrameIntervalSec; //Seconds
            Parameter.PixelSize pixelSize = new Parameter.PixelSize();
            int ret = -1;
            // Reads the device's current size setting into pixelSize, then replaces width and
            // height with the chosen stream size.
            Device.native_getParameter("size", pixelSize);

            //Update pixel size
            pixelSize.width = width;
            pixelSize.height = height;

            // The cap also changes the static mFrameRate, so later updateParameter calls compare
            // against the capped value.
            if (mFrameRate > 30)
                mFrameRate = 30;
            int fraterate = mFrameRate;
            int bitrate = mBitrate;

            Device.native_setParameter("size", pixelSize);
            Device.native_setParameter("framerate", fraterate);
            Device.native_setParameter("profile", mProfile);
            Device.native_setParameter("rate control mode", mRateControlMode);
            Device.native_setParameter("bitrate", bitrate);
            // Example: an interval of 15 s is lowered to 10, and 10000 is sent as the period.
            if (mIFramePeroid > 10) //max value
                mIFramePeroid = 10;
            Device.native_setParameter("i-frame peroid", mIFramePeroid * 1000);

            // A negative result from open or start capture means failure; after a failed start,
            // capture is stopped and the device closed before returning null.
            ret = Device.native_open(mDeviceName);
            if (ret < 0)
                return null; //failed
            ret = Device.native_startCapture();
            if (ret < 0) {
                Device.native_stopCapture();
                Device.native_close();
                return null;
            } else {
                // Marks the device open and clears the failure count so the 100-read limit
                // restarts.
                camera_opened = true;
                sum_errors = 0; //reset errors
                Logging.d(TAG, "VHD Camera H264 encoder opened in hardwareencoder!");
            }
        } else {
            // Update path: updateParameter sends only the values that differ from the statics.
            updateParameter(width, height, bitrateAdjuster.getCodecConfigFramerate(), bitrateAdjuster.getAdjustedBitrateBps());
            Logging.d(TAG, "VHD Camera H264 encoder parameters updated:" + mBitrate);
        }

        // The loop checks the volatile running flag between polls and releases on exit.
        return new Thread("vhdcameria-encoder") {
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
            // With no frame waiting, the thread pauses briefly and polls again; interruption is
            // ignored.
            if (builder == null) {
                try { //wait briefly before polling again
                    TimeUnit.NANOSECONDS.sleep(15);
                } catch (InterruptedException e) {

                }
            } else {
                // One device read per builder, so timestamps are matched with device data by order
                // only.
                final byte[] byteData = Device.native_readByteData();
                if (byteData != null && byteData.length >= 5) {
                    sum_errors = 0; //clear errors

                    //derive the frame type from the nal unit type
                    final byte nal = byteData[4];
                    // Example: header 0x65 gives type 5 (key), 0x68 gives 8 (key), and 0x41 gives
                    // 1 (delta).
                    boolean isKeyFrame = (nal & 0x1F) == 5 /*idr_frame*/ || (nal & 0x1F) == 7 /*sps*/ || (nal & 0x1F) == 8/*pps*/;

                    this.bitrateAdjuster.reportEncodedFrame(byteData.length);

                    // The bytes are copied into a direct buffer and rewound to position 0 for the
                    // reader.
                    final ByteBuffer frameBuffer = ByteBuffer.allocateDirect(byteData.length);
                    frameBuffer.put(byteData);
                    ((Buffer) frameBuffer).rewind();

                    final EncodedImage.FrameType frameType = isKeyFrame
                            ? EncodedImage.FrameType.VideoFrameKey
                            : EncodedImage.FrameType.VideoFrameDelta;

                    builder.setBuffer(frameBuffer).setFrameType(frameType);
                    this.callback.onEncodedFrame(builder.createEncodedImage(), new CodecSpecificInfo());
                } else {
                    Logging.w(TAG, "deliverEncodedImage too short bytedata!");
                    sum_errors += 1;
                    // A failed read uses up its builder. After 100 failures in a row,
                    // camera_opened is cleared; this thread keeps running, and only the next
                    // createOutputThread call reopens the device.
                    if (sum_errors >= 100) //reopen
                        camera_opened = false;
                }
            }
        } catch (IllegalStateException e) {
            // Exceptions are logged and swallowed so the output loop keeps running.
            Logging.e(TAG, "deliverEncodedImage failed", e);
        } catch (Exception ex) {
            Logging.w(TAG, "deliverEncodedImage failed: " + ex.getMessage());
        }
    }

    /**
     * Compares each value with the static last-applied copy and calls native_updateParameter only
     * for changes. Example: going from 1280x720 at 30 fps to 1280x720 at 25 fps sends only the
     * framerate. Always returns true.
     */
    public boolean updateParameter(int width, int height, int framerate, int bitrate_bps) {
        //Update size
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            Parameter.PixelSize pixelSize = new Parameter.PixelSize();
            pixelSize.width = mWidth;
            pixelSize.height = mHeight;
            Device.native_updateParameter("size", pixelSize);
        }

        if (mFrameRate != framerate) {
            mFrameRate = framerate;
            Device.native_updateParameter("framerate", framerate);
        }

        //Update bitrate
        if (mBitrate != bitrate_bps) {
            mBitrate = bitrate_bps;
            Device.native_updateParameter("bitrate", bitrate_bps);
        }
        return true;
    }

    private void releaseCodecOnOutputThread() {
        outputThreadChecker.checkIsOnValidThread();
        Logging.d(TAG, "Releasing VHD camera on output thread");
        // Only configBuffer is cleared here; capture is neither stopped nor closed, so the device
        // stays open for the next session.
        configBuffer = null;
        Logging.d(TAG, "Release on output thread done");
    }

    /**
     * Returns OK without touching the adjuster or the device.
     */
    private VideoCodecStatus updateBitrate() {
        return VideoCodecStatus.OK;
    }

    @Override
    protected void finalize() {}

}
