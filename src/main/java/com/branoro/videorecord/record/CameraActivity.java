package com.branoro.videorecord.record;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branoro.videorecord.BaseActivity;
import com.branoro.videorecord.model.VideoBean;
import com.solrorix.dc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The chat's camera: a tap on the shutter takes a picture, holding it records a video (at most
 * "record_time_limit" seconds, default 10). After a take the user sends it or takes again. A sent
 * video returns RESULT_VIDEO with data_video, data_picture (its first frame) and data_duration
 * (ms); a sent picture returns RESULT_PICTURE with data_picture.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    public static final int RESULT_VIDEO = 101;
    public static final int RESULT_PICTURE = 102;
    public static final String EXTRA_RECORD_TIME_LIMIT = "record_time_limit";

    private static final int DEFAULT_LIMIT_SECONDS = 10;
    /** A press shorter than this is a tap (a picture). */
    private static final long LONG_PRESS_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SurfaceView preview;
    private Button shutter;
    private LinearLayout confirmBar;
    private Camera camera;
    private MediaRecorder recorder;
    private File videoFile;
    private long recordStart;
    private int limitSeconds;
    private Intent result;
    private int resultCode;
    private boolean longPress;
    private boolean takingPicture;

    private final Runnable startRecording = new Runnable() {
        @Override
        public void run() {
            longPress = true;
            startRecording();
        }
    };

    private final Runnable stopRecording = new Runnable() {
        @Override
        public void run() {
            stopRecording();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limitSeconds = getIntent().getIntExtra(EXTRA_RECORD_TIME_LIMIT, DEFAULT_LIMIT_SECONDS);
        FrameLayout root = new FrameLayout(this);
        preview = new SurfaceView(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shutter = new Button(this);
        shutter.setText(R.string.videorecord_shutter);
        root.addView(shutter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        confirmBar = new LinearLayout(this);
        Button retake = new Button(this);
        retake.setText(R.string.videorecord_retake);
        Button send = new Button(this);
        send.setText(R.string.videorecord_send);
        confirmBar.addView(retake);
        confirmBar.addView(send);
        confirmBar.setVisibility(View.GONE);
        root.addView(confirmBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        preview.getHolder().addCallback(this);
        shutter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onShutter(event);
            }
        });
        retake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retake();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(resultCode, result);
                finish();
            }
        });
    }

    private boolean onShutter(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                longPress = false;
                handler.postDelayed(startRecording, LONG_PRESS_MS);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recorder != null) {
                    stopRecording();
                } else {
                    handler.removeCallbacks(startRecording);
                    if (!longPress) {
                        takePicture();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, R.string.videorecord_camera_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void releaseCamera() {
        if (recorder != null) {
            handler.removeCallbacks(stopRecording);
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        takingPicture = false;
    }

    private File newFile(String extension) {
        File dir = new File(getCacheDir(), "videorecord");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + extension);
    }

    void takePicture() {
        if (camera == null || takingPicture) {
            return;
        }
        takingPicture = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                takingPicture = false;
                try {
                    File file = newFile(".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data == null ? new byte[0] : data);
                    } finally {
                        out.close();
                    }
                    result = new Intent().putExtra("data_picture", file.getAbsolutePath());
                    resultCode = RESULT_PICTURE;
                    showConfirm();
                } catch (IOException e) {
                    onError();
                }
            }
        });
    }

    void startRecording() {
        if (camera == null) {
            return;
        }
        try {
            videoFile = newFile(".mp4");
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
            handler.postDelayed(stopRecording, limitSeconds * 1000L);
        } catch (Exception e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            camera.lock();
            onError();
        }
    }

    void stopRecording() {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(stopRecording);
        int duration = (int) (SystemClock.elapsedRealtime() - recordStart);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any frame was recorded
            recorder.release();
            recorder = null;
            camera.lock();
            onError();
            return;
        }
        recorder.release();
        recorder = null;
        camera.lock();
        onComplete(new VideoBean(videoFile.getAbsolutePath(), firstFrame(videoFile), duration));
    }

    /** The video's first frame as a JPEG file (an empty file when it can't be read). */
    private String firstFrame(File video) {
        File picture = newFile(".jpg");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            Bitmap frame = retriever.getFrameAtTime(0);
            FileOutputStream out = new FileOutputStream(picture);
            try {
                if (frame != null) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // the cover stays empty
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to do
            }
        }
        return picture.getAbsolutePath();
    }

    private void showConfirm() {
        shutter.setVisibility(View.GONE);
        confirmBar.setVisibility(View.VISIBLE);
    }

    void retake() {
        result = null;
        confirmBar.setVisibility(View.GONE);
        shutter.setVisibility(View.VISIBLE);
        if (camera != null) {
            camera.startPreview();
        }
    }

    private void onComplete(VideoBean videoBean) {
        result = new Intent()
                .putExtra("data_video", videoBean.getVideoPath())
                .putExtra("data_picture", videoBean.getPicturePath())
                .putExtra("data_duration", videoBean.getDuration());
        resultCode = RESULT_VIDEO;
        showConfirm();
    }

    private void onError() {
        Toast.makeText(this, R.string.videorecord_failed, Toast.LENGTH_SHORT).show();
        retake();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        releaseCamera();
        super.onDestroy();
    }
}
