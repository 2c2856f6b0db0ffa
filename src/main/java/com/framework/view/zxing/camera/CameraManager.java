package com.framework.view.zxing.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera while a scan screen shows: opened on a preview surface, handing out preview
 * frames one at a time, with its torch switchable.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private Camera mCamera;

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no camera");
            }
        }
        mCamera.setPreviewDisplay(holder);
        mCamera.setDisplayOrientation(90);
    }

    public synchronized boolean isOpen() {
        return mCamera != null;
    }

    public synchronized void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public synchronized void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public synchronized void closeDriver() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * The next preview frame goes to the callback (NV21 bytes).
     */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(callback);
        }
    }

    public synchronized Camera.Size getPreviewSize() {
        return mCamera == null ? null : mCamera.getParameters().getPreviewSize();
    }

    public synchronized void setTorch(boolean on) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
    }
}
