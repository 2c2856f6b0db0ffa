/*
 * Turns a still image, given as a Bitmap or decoded from a file path, into a stream of identical
 * I420 video frames for capturer observers. Each constructor converts the pixels once into the
 * packed yuv array. A java.util.Timer then calls tick at the rate given to startCapture, and tick
 * copies that array into a fresh JavaI420Buffer and hands the frame to every registered observer.
 * setNewBitmap and bitmap2vframe share the yuv array and frame size under one lock, so an image
 * swap never interleaves with a frame copy. stopCapture only sets a flag that makes ticks do
 * nothing; dispose cancels the timer.
 */
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;

/**
 * ImageFileCapturer uses a bitmap as its source and implements VideoCapturer.
 * The image is converted to I420 once and delivered as a video frame
 * on every timer tick.
 */

public class ImageFileCapturer implements VideoCapturer {
    private final static String TAG = "ImageFileCapturer";
    /**
     * CopyOnWriteArrayList lets observers be added or removed from other threads while the timer
     * thread iterates over them in tick.
     */
    private List<CapturerObserver> capturerObservers;
    private final Timer timer;
    /**
     * Counts frames built by bitmap2vframe; used only to log on the first frame and every 1000th
     * after it.
     */
    private int total;
    /**
     * Counts ticks that ran while started; reset to 0 each time it reaches 100, right after the
     * log line.
     */
    private int ticked;
    private int frameWidth;
    private int frameHeight;
    /**
     * Packed I420 image (Y plane, then U plane, then V plane) as written by conver_argb_to_i420;
     * setNewBitmap replaces it as a whole.
     */
    private byte[] yuv;
    /**
     * A TimerTask may be scheduled only once, so this flag keeps startCapture from scheduling
     * tickTask a second time.
     */
    private boolean scheduled;
    /**
     * Starts true; while true the timer keeps firing but tick does nothing.
     */
    private boolean stopped;
    /**
     * Guards yuv, frameWidth and frameHeight between setNewBitmap on the caller's thread and
     * bitmap2vframe on the timer thread.
     */
    private Lock lock;
    private final TimerTask tickTask;

    /**
     * Throws IOException for a null bitmap. The capturer starts stopped and unscheduled, so no
     * frames flow until startCapture.
     */
    public ImageFileCapturer(Bitmap bitmap) throws IOException {
        capturerObservers = new CopyOnWriteArrayList<>();
        this.timer = new Timer();
        this.total = 0;
        this.ticked = 0;
        this.lock = new ReentrantLock();
        this.tickTask = new TimerTask() {
            public void run() {
                // 定时任务。这个函数不能阻塞过长的时间，早晚会被再一次执行
                tick();
            }
        };

        try {
            if (bitmap == null) {
                throw new IOException("bitmap can not be null!");
            }
            this.frameWidth = bitmap.getWidth();
            this.frameHeight = bitmap.getHeight();
            // I420 frame: a full Y plane followed by U and V planes
            // holding a quarter of the pixels each
            final int framesize = this.frameWidth * this.frameHeight;
            // Each chroma plane holds ceil(w / 2) * ceil(h / 2) bytes, and 100 spare bytes follow;
            // 640x480 gives 307200 + 2 * 76800 + 100 = 460900 bytes.
            int all_memory = ((this.frameWidth + 1) / 2) * ((this.frameHeight + 1) / 2) * 2 + framesize + 100;
            this.yuv = new byte[all_memory];

            int[] argb = new int[this.frameWidth * this.frameHeight];
            // getPixels fills argb row by row with stride frameWidth, one 0xAARRGGBB int per
            // pixel, in the order the converter reads them.
            bitmap.getPixels(argb, 0, this.frameWidth, 0, 0, this.frameWidth, this.frameHeight);
            ImageFileCapturer.conver_argb_to_i420(this.yuv, argb, this.frameWidth, this.frameHeight);

        } catch (Exception e) {
            throw  e;
        }
        this.stopped = true;
        this.scheduled = false;
    }

    /**
     * An undecodable file makes decodeFile return null, which is turned into an IOException and
     * logged with the path before being rethrown.
     */
    public ImageFileCapturer(String src_file) throws IOException {
        capturerObservers = new CopyOnWriteArrayList<CapturerObserver>();
        this.timer = new Timer();
        this.total = 0;
        this.ticked = 0;
        this.lock = new ReentrantLock();
        this.tickTask = new TimerTask() {
            public void run() {
                // 定时任务。这个函数不能阻塞过长的时间，早晚会被再一次执行
                tick();
            }
        };

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options(); // 能设置color format
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            final Bitmap bitmap = BitmapFactory.decodeFile(src_file, opts);
            if (bitmap == null) {
                throw new IOException("load image map failed!");
            }
            this.frameWidth = bitmap.getWidth();
            this.frameHeight = bitmap.getHeight();
            // I420 frame: a full Y plane followed by U and V planes
            // holding a quarter of the pixels each
            final int framesize = this.frameWidth * this.frameHeight;
            int all_memory = ((this.frameWidth + 1) / 2) * ((this.frameHeight + 1) / 2) * 2 + framesize + 100;
            this.yuv = new byte[all_memory];

            int[] argb = new int[this.frameWidth * this.frameHeight];
            bitmap.getPixels(argb, 0, this.frameWidth, 0, 0, this.frameWidth, this.frameHeight);
            ImageFileCapturer.conver_argb_to_i420(this.yuv, argb, this.frameWidth, this.frameHeight);

        } catch (IOException e) {
            Logging.d(TAG, "Could not open image file: " + src_file);
            throw  e;
        }
        this.stopped = true;
        this.scheduled = false;
    }

    /**
     * The new image is converted into a separate array, and yuv and the size are assigned only
     * after conversion succeeds, so a failure keeps the previous image. Because the lock is held,
     * the next frame uses either the old image and size or the new ones, never a mix.
     */
    public void setNewBitmap(final Bitmap bitmap2) throws IOException {
        lock.lock();
        try {
            if (bitmap2 == null) {
                throw new IOException("bitmap can not be null!");
            }
            int newwidth = bitmap2.getWidth();
            int newheight = bitmap2.getHeight();
            // I420 frame: a full Y plane followed by U and V planes
            // holding a quarter of the pixels each
            final int framesize = newwidth * newheight;
            int all_memory = ((newwidth + 1) / 2) * ((newheight + 1) / 2) * 2 + framesize + 100;
            byte[] newyuv = new byte[all_memory];

            int[] argb = new int[newwidth * newheight];
            bitmap2.getPixels(argb, 0, newwidth, 0, 0, newwidth, newheight);
            ImageFileCapturer.conver_argb_to_i420(newyuv, argb, newwidth, newheight);
            this.frameWidth = newwidth;
            this.frameHeight = newheight;
            yuv = newyuv;

        } catch (Exception e) {
            throw  e;
        } finally {
            lock.unlock();
        }
    }

    /**
     * BT.601 integer conversion: Y = 0 at offset 0, U at frameSize, V at frameSize +
     * ceil(width / 2) * ceil(height / 2). White (255,255,255) gives Y = (56228 >> 8) + 16 = 235, U = V = 128.
     * Chroma is taken from the top-left pixel of each 2x2 block, not averaged.
     */
    public static void conver_argb_to_i420(byte[] yuv420sp, int[] argb, int width, int height) {
        final int frameSize = width * height;
        // For a 3x3 image frameSize is 9 and frameSize_uv is 2*2 = 4, so U fills bytes 9 to 12 and
        // V bytes 13 to 16. The pixels at rows 0 and 2, columns 0 and 2, supply those four
        // samples.
        final int frameSize_uv = ((width + 1) / 2) * ((height + 1) / 2); // consider alignment

        int yIndex = 0;
        // i0 and i1 are the next write positions in the U and V planes; both advance only on even
        // rows and even columns, so each stops exactly at its plane's end.
        int i0 = frameSize;
        int i1 = frameSize + frameSize_uv;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // a r g b
                int alpha = (argb[index] & (0xFF << 24)) >> 24;
                // Masking then shifting leaves R, G and B each in 0..255.
                int R = (argb[index] & (0x00FF << 16)) >> 16;
                int G = (argb[index] & (0x0000FF << 8)) >> 8;
                int B = (argb[index] & (0x000000FF << 0)) >> 0;

                int Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                int U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                int V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // U and V are sampled on every other pixel of every other row

                // ---Y---
                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // ---U/V---
                if (j % 2 == 0 && i % 2 == 0) {
                    // Values are clamped to 0..255 before the narrowing cast, which on its own
                    // would wrap out-of-range values.
                    yuv420sp[i0++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                    yuv420sp[i1++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                }
                index++;
            }
        }
    }

    /**
     * Copies the shared yuv array into a newly allocated JavaI420Buffer under the lock and stamps
     * it with the current elapsedRealtime in nanoseconds. Any exception yields null, which tick
     * treats as no frame for that tick.
     */
    @Nullable
    private VideoFrame bitmap2vframe() {
        lock.lock();
        try {
            final long timestampNS = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
            JavaI420Buffer buf = JavaI420Buffer.allocate(frameWidth, frameHeight);
            ByteBuffer dataY = buf.getDataY();
            ByteBuffer dataU = buf.getDataU();
            ByteBuffer dataV = buf.getDataV();

            int chromaHeight = (this.frameHeight + 1) / 2;
            // sizeY, sizeU and sizeV come from the buffer strides and appear only in the periodic
            // log.
            int sizeY = this.frameHeight * buf.getStrideY();
            int sizeU = chromaHeight * buf.getStrideU();
            int sizeV = chromaHeight * buf.getStrideV();
            int yPos = 0;
            // uPos and vPos follow the layout written by conver_argb_to_i420: the U plane starts
            // right after width*height Y bytes, and V follows the U plane.
            int uPos = yPos + this.frameWidth * this.frameHeight;
            int vPos = uPos + ((this.frameWidth + 1) / 2) * ((this.frameHeight + 1) / 2);
            final int framesize = this.frameWidth * this.frameHeight;
            final int framesize_uv = ((this.frameWidth + 1) / 2) * ((this.frameHeight + 1) / 2);
            if (total++ % 1000 == 0) {
                Logging.d(TAG, "bitmap2vframe: sizeY=" + sizeY + " sizeU=" + sizeU + " sizeV=" + sizeV + " framesize=" + framesize + " " + framesize_uv);
            }

            dataY.put(yuv, yPos, framesize);
            // put advanced each buffer's position, so rewind sets it back to 0 and readers of the
            // frame start at the first byte.
            dataY.rewind();

            dataU.put(yuv, uPos, framesize_uv);
            dataV.put(yuv, vPos, framesize_uv);
            dataU.rewind();
            dataV.rewind();

            VideoFrame.Buffer buffer = buf;
            return new VideoFrame(buffer, 0 /* rotation */, timestampNS);
        } catch (Exception e) {
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs on the timer thread. ticked counts only ticks made while started, and each built frame
     * goes to all observers before tick releases it.
     */
    public void tick() {
        // 定时任务。这个函数不能阻塞过长的时间，早晚会被再一次执行
        if (!stopped) {
            VideoFrame vframe = null;

            ticked++;
            vframe = bitmap2vframe();

            if (ticked % 100 == 0) {
                Logging.d(TAG, "RawH264 (image) 100 frame ticked!");
                ticked = 0;
            }

            if (vframe != null) {
                for (CapturerObserver observer : capturerObservers) {
                    observer.onFrameCaptured(vframe);
                }
                // Released only after every observer has returned from onFrameCaptured.
                vframe.release();
            }
        }
    }

    // VideoCapturer implements
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, final Context applicationContext,
            final CapturerObserver capturerObserver) {
        // Only the observer is kept; the texture helper and context are not used.
        if (capturerObserver != null) {
            this.capturerObservers.add(capturerObserver);
        }
    }

    /**
     * The first call schedules tickTask at once with a period of 1000 / framerate ms (30 fps gives
     * 33 ms); later calls only clear stopped, so the first rate stays. A framerate of 0 makes the
     * division throw ArithmeticException, and a rate above 1000 gives a period of 0, which
     * Timer.schedule rejects with IllegalArgumentException.
     */
    public void startCapture(int width, int height, int framerate) {
        if (!scheduled) {
            Logging.d(TAG, "RawH264 (image) 100 framerate=" + framerate);
            timer.schedule(tickTask, 0, 1000 / framerate);
            scheduled = true;
        }
        stopped = false;
    }

    /**
     * Delivery stops but the timer keeps running, so a later startCapture resumes frames without
     * rescheduling.
     */
    public void stopCapture() throws InterruptedException {
        stopped = true;
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
        // Format changes are ignored.
    }

    public void addCaptureObserver(CapturerObserver observer) {
        if (observer != null) {
            this.capturerObservers.add(observer);
        }
    }

    public void deleteCaptureObserver(CapturerObserver observer) {
        if (observer != null) {
            this.capturerObservers.remove(observer);
        }
    }

    public boolean isScreencast() {
        return false;
    }

    /**
     * Cancelling stops the timer thread and all future ticks.
     */
    public void dispose() {
        timer.cancel();
        if (scheduled) {
            scheduled = false;
        }
    }
}
