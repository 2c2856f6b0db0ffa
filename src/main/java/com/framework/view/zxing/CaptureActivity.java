package com.framework.view.zxing;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.framework.lib.activity.BaseFrameworkActivity;
import com.framework.lib.log.Logger;
import com.framework.view.R;
import com.framework.view.zxing.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * A screen that scans bar and QR codes with the back camera: each preview frame is decoded off
 * the main thread until one holds a code, which goes to handleDecode. The preview shows in the
 * layout's SurfaceView with id preview_view (one is added when the layout has none).
 */
@SuppressWarnings("deprecation")
public abstract class CaptureActivity extends BaseFrameworkActivity implements SurfaceHolder.Callback {

    private static final String TAG = "CaptureActivity";

    private CameraManager mCameraManager;
    private SurfaceView mPreview;
    private boolean mHasSurface;
    private boolean mScanning;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader mReader = new MultiFormatReader();
    /** Subclasses call onActivity when a code is read, and beep with beepManager. */
    protected InactivityTimer inactivityTimer;
    protected BeepManager beepManager;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        View preview = findViewById(R.id.preview_view);
        if (preview instanceof SurfaceView) {
            mPreview = (SurfaceView) preview;
        } else {
            mPreview = new SurfaceView(this);
            ViewGroup content = findViewById(android.R.id.content);
            content.addView(mPreview, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initDatas() {
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraManager = new CameraManager();
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        SurfaceHolder holder = mPreview.getHolder();
        if (mHasSurface) {
            startCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        mScanning = false;
        if (mCameraManager != null) {
            mCameraManager.stopPreview();
            mCameraManager.closeDriver();
        }
        if (mDecodeThread != null) {
            mDecodeThread.quit();
            mDecodeThread = null;
        }
        if (!mHasSurface) {
            mPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void startCamera(SurfaceHolder holder) {
        try {
            mCameraManager.openDriver(holder);
            mCameraManager.startPreview();
            mScanning = true;
            requestFrame();
        } catch (Exception e) {
            Logger.e(TAG, "camera not available: " + e);
        }
    }

    private void requestFrame() {
        if (!mScanning) {
            return;
        }
        mCameraManager.requestPreviewFrame(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                final Camera.Size size = mCameraManager.getPreviewSize();
                if (data == null || size == null || mDecodeHandler == null) {
                    return;
                }
                mDecodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decode(data, size.width, size.height);
                    }
                });
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            mReader.reset();
        }
        final Result found = result;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mScanning) {
                    return;
                }
                if (found != null) {
                    mScanning = false;
                    handleDecode(found, null, 1f);
                } else {
                    requestFrame();
                }
            }
        });
    }

    /**
     * A code was read; scanning stops until restartPreviewAfterDelay.
     */
    public abstract void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    public void restartPreviewAfterDelay(long delayMS) {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCameraManager != null && mCameraManager.isOpen()) {
                    mScanning = true;
                    requestFrame();
                }
            }
        }, delayMS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!mHasSurface) {
            mHasSurface = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    @Override
    protected void onDestroy() {
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        super.onDestroy();
    }

    /**
     * The screen sends no requests of its own.
     */
    @Override
    public void onProcessSuccessResult(com.framework.lib.net.model.IRequest request, com.framework.lib.net.model.IResponse response) {
    }

    @Override
    protected void createLoadingDialog(boolean isCancelable, CharSequence message) {
    }

    @Override
    protected void setLoadingDialogMessage(CharSequence message) {
    }
}
