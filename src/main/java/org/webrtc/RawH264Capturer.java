/*
 * Decodes queued H.264 NAL units through a native decoder and hands the decoded frames to capturer
 * observers. A timer calls tick at the capture rate. On first use tick creates and initializes the
 * native decoder; decode then takes one unit from the shared queue, reads the picture size from
 * SPS units and passes the data to the native Decode call, while onDecodedFrame receives frames
 * from native code. Frames that arrive while a unit is being decoded are kept as the last frame,
 * and that frame is delivered again when the queue is empty. tick and myrelease synchronize on the
 * instance, so releasing the decoder never overlaps a decode.
 */
package org.webrtc;

import android.content.Context;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * RawH264Capturer decodes raw H.264 NAL units taken from a queue and
 * delivers the decoded frames; it implements VideoCapturer.
 * When no data is available the last decoded frame is delivered again.
 */

public class RawH264Capturer implements VideoCapturer, MyDecoderCallback {

    private final static String TAG = "RawH264Capturer";

    private List<CapturerObserver> capturerObservers;
    @Nullable private final EglBase.Context sharedContext;
    /**
     * Counts both null frames from the decoder and failed ticks; it only throttles error logs.
     */
    private int sum_errors=0;
    private int frame_decoded=0;
    /**
     * width and height come from startCapture and are overwritten by any SPS in the stream; they
     * reach the native decoder only when initDecode runs.
     */
    private int width, height, framerate;
    /**
     * Not final because scheduleTick replaces it: a cancelled Timer cannot take new tasks.
     */
    private Timer timer;
    /**
     * volatile because startCapture and changeCaptureFormat write it outside the instance lock
     * while tick reads it on the timer thread.
     */
    private volatile boolean stopped;
    private boolean scheduled;
    private int ticked;
    /**
     * decode reads byte 4 as the NAL header, so each entry is expected to begin with a 4-byte
     * start code.
     */
    private ConcurrentLinkedQueue<byte[]> nal_queue;

    /**
     * 0 means no native decoder exists; only reset_decoder and myrelease change it.
     */
    private long nativedecoder = 0;// native decoder handle
    /**
     * False until initDecode succeeds; myrelease clears it so the next tick initializes again.
     */
    private boolean decoder_initialized;
    private long decodercallback = 0;// DecoderCallback = 0
    @Nullable private H264Decoder decoder;// H264Decoder 启动&停止


    /**
     * True only from just before the native Decode call until tick clears it, so a backup is
     * stored only for newly decoded frames and not when the backup itself is replayed.
     */
    private boolean need_backup=false;
    @Nullable private VideoFrame last_frame=null;// last decoded frame, delivered again when no data arrives

    public RawH264Capturer(final @Nullable EglBase.Context sharedContext, ConcurrentLinkedQueue<byte[]> queue) throws Exception {
        capturerObservers = new CopyOnWriteArrayList<>();
        this.timer = new Timer();

        this.sharedContext = sharedContext;
        nal_queue=queue;

        stopped=false;
        scheduled=false;
        ticked=0;
    }

    /**
     * Releases any existing native decoder together with its callback before creating a new one.
     * The new decoder is marked uninitialized, so tick calls initDecode before decoding.
     */
    private void reset_decoder(){
        if(nativedecoder!=0){
            decoder.Release(nativedecoder, decodercallback);
            decoder=null;
            nativedecoder=0;
            decodercallback=0;
        }
        decoder = new H264Decoder();
        nativedecoder = decoder.createNativeVideoDecoder();
        Logging.d(TAG, "create Raw FFmpeg decoder ="+nativedecoder);
        decoder_initialized=false;
    }

    /**
     * A null frame only counts as an error, logged on the 1st, 11th, 21st and so on. Otherwise the
     * frame's buffer is rewrapped with the current elapsedRealtime in nanoseconds, so a replayed
     * frame also gets a fresh timestamp, and passed to every observer.
     */
    @CalledByNative
    public void onDecodedFrame(VideoFrame frame ) {
        if (frame==null){
            if(sum_errors%10==0){
                Logging.e(TAG, "Raw FFmpeg (capture) got null video frames. errors="+sum_errors);
            }
            sum_errors++;
        }else {
            final long timestampNS=TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
            VideoFrame newframe =  new VideoFrame(frame.getBuffer(),  frame.getRotation(), timestampNS);
            frame_decoded++;
            if(frame_decoded % 100 ==0){
                Logging.d(TAG,"Raw FFmpeg 100 video frames decoded="+frame_decoded+" ts="+newframe.getTimestampNs());
            }
            for(CapturerObserver observer : capturerObservers){
                observer.onFrameCaptured(newframe);
            }

            //store a backup for the last frame
            if(need_backup) {
                // The old backup is released before the new wrapper of the same buffer is stored,
                // so at most one backup is held.
                if(last_frame!=null) {
                    last_frame.release();
                    last_frame=null;
                }
                last_frame=new VideoFrame(newframe.getBuffer(),  newframe.getRotation(), newframe.getTimestampNs());
            }
        }
        return;
    }

    /**
     * Returns the native decoder's result for a unit, 0 when the last frame was replayed, and -8
     * when there is no data and no frame was saved yet. Entries shorter than 5 bytes are removed
     * from the queue and treated like an empty queue.
     */
    private int decode() {
        int ret=0;

        byte[] byteData=this.nal_queue.poll();
        if(byteData!=null&&byteData.length>=5) {
            boolean b_keyFrame=false;
            // Byte 4 follows the 4-byte start code, and its low 5 bits (b & 31) are the NAL unit
            // type; for example an SPS header 0x67 gives 0x67 & 31 = 7.
            int b=byteData[4];
            // NAL unit types 5 (IDR), 7 (SPS) and 8 (PPS) are treated as keyframes
            if ((b & 31) == 5 || (b & 31) == 7 || (b & 31) == 8) {
                b_keyFrame=true;
                Logging.d(TAG, "Raw FFmpeg got the new keyframe:" + (b & 31));
            }
            // Read the picture size from the SPS
            if ((b & 31) == 7) {
                try {
                    ByteBuffer frame = ByteBuffer.allocateDirect(byteData.length);
                    // The SPS parser gets the bytes after the start code and the NAL header, so
                    // copying starts at offset 5.
                    frame.put(byteData, 5, byteData.length - 5);
                    frame.rewind();
                    SeqParameterSet sps = SeqParameterSet.read(frame);
                    int[] wh = sps.getPicSize();
                    if (wh != null) {
                        boolean changed=false;
                        if (width != wh[0]) {
                            width=wh[0];
                            changed=true;
                        }
                        if (height !=wh[1]) {
                            height=wh[1];
                            changed=true;
                        }
                        if(changed){
                            Logging.d(TAG, "Raw FFmpeg got the new width/height:"+ width +"*"+ height);
                        }
                    }
                } catch (Exception e) {
                    // A malformed SPS is only logged; decoding continues with the previous size.
                    Logging.e(TAG, "Raw FFmpeg failed to get sps", e);
                }
            }

            // need_backup stays true until tick clears it after decode returns, so frames reported
            // through onDecodedFrame in that window are saved for replay.
            need_backup=true;
            ret = decoder.Decode(nativedecoder, b_keyFrame, SystemClock.elapsedRealtime(), byteData);
        } else {
            try{
                // Pauses 500 ns when there is no data; an interrupt only ends the pause early.
                TimeUnit.NANOSECONDS.sleep(500);
            }
            catch(InterruptedException e){
                // ignored
            }

            if(last_frame!=null){
                // Cleared before replay so onDecodedFrame does not release last_frame and then
                // wrap its own released buffer.
                need_backup=false;
                Logging.d(TAG,"Raw FFmpeg no data avaiable\u001adeliver last frame:ts="+last_frame.getTimestampNs()/1000000);
                onDecodedFrame(last_frame);
                ret = 0;
            }
            else
            {
                ret = -8;
            }
        }
        return ret;
    }


    /**
     * Runs on the timer thread under the instance lock that myrelease also takes. If creating or
     * initializing the decoder fails, the tick returns and the next tick retries; after a failed
     * initDecode the same native decoder is reused because nativedecoder stays nonzero. Any
     * nonzero decode result, including -8, counts as an error.
     */
    public synchronized void tick() {
        // 定时任务。这个函数不能阻塞过长的时间，早晚会被再一次执行
        if(!stopped){
            if(!decoder_initialized){
                if(nativedecoder==0){
                    reset_decoder();
                }
                if(nativedecoder==0){
                    Logging.e(TAG, "Raw FFmpeg decoder can not be initilized!");
                    return;
                }
                long decoder_callback = decoder.initDecode(nativedecoder, width, height, this);
                if (decoder_callback == 0) {
                    Logging.e(TAG, "Raw FFmpeg decoder can not be initilized!");
                    return;
                }
                decodercallback = decoder_callback;
                Logging.e(TAG, "Raw FFmpeg decoder initilaized with callback=" + decoder_callback);
                decoder_initialized=true;
            }

            int ret;
            ret = decode();
            need_backup=false;
            if(ret==0)
            {
                ticked++;
                if (ticked % 100==0){
                    Logging.d(TAG, "Raw FFmpeg 100 frame ticked="+ticked);
                }
            } else{
                Logging.e(TAG, "Raw FFmpeg decode error! ret="+ret);
                sum_errors++;
                if(sum_errors%10==0){
                    Logging.d(TAG, "Raw FFmpeg decoder error reached limit,errors="+sum_errors);
                }
            }
        }
        
    }

    //VideoCapturer implements
    public void initialize(final SurfaceTextureHelper surfaceTextureHelper, final Context applicationContext,
                           final CapturerObserver capturerObserver) {
        if (capturerObserver != null) {
            this.capturerObservers.add(capturerObserver);
        }
    }

    /**
     * A framerate of 0 or less becomes 5, giving a 200 ms period, and 30 gives 33 ms. Only the
     * first call schedules the timer; later calls store the size and rate but keep the running
     * period.
     */
    public void startCapture(int width, int height, int framerate) {
        this.width=width;
        this.height=height;
        this.framerate=(framerate<=0)?5:framerate;
        if (!scheduled) {
            scheduleTick(1000/this.framerate);
            scheduled = true;
        }
        stopped = false;
    }

    /**
     * Releases the decoder and cancels the timer; myrelease also clears scheduled, so a later
     * startCapture schedules a new timer.
     */
    public void stopCapture() throws InterruptedException {
        myrelease();
    }

    public void addCaptureObserver(CapturerObserver observer){
        if(observer!=null){
            this.capturerObservers.add(observer);
        }
    }

    public void deleteCaptureObserver(CapturerObserver observer){
        if(observer!=null) {
            this.capturerObservers.remove(observer);
        }
    }

    /**
     * Width and height are ignored. A different rate (0 or less becomes 5) releases the decoder
     * and timer, then reschedules at 1000 / framerate ms, and the next tick creates and
     * initializes a fresh decoder. With an unchanged rate it only schedules when no timer is
     * running.
     */
    public void changeCaptureFormat(int width, int height, int framerate) {
        if(framerate<=0){
            framerate=5;
        }
        if(this.framerate !=framerate){
            myrelease();
            this.framerate=framerate;
            stopped=false;
        }
        if(!scheduled){
            scheduleTick(1000/framerate);
            scheduled=true;
        }

    }

    /**
     * Order matters: stopped is set first so no new decode starts; holding the instance lock
     * means no decode is running, and only then is the native decoder released, the timer
     * cancelled and the backup frame freed.
     */
    private synchronized void myrelease() {
        stopped=true;
        if(nativedecoder!=0) {
            decoder_initialized=false;
            decoder.Release(nativedecoder, decodercallback);
            nativedecoder=0;
            decodercallback=0;
        }
        timer.cancel();
        if(scheduled ) {
            scheduled=false;
        }
        if(last_frame!=null){
            last_frame.release();
            last_frame=null;
        }
    }



    @Override
    public void dispose() {
        myrelease();
    }

    public boolean isScreencast() {
        return false;
    }

    /**
     * A cancelled Timer rejects new tasks, so the old one is cancelled and a new Timer with a new
     * TimerTask is started, its first tick running at once.
     */
    private void scheduleTick(int period) {
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 0, period);
    }
}
