// Stand-in for the Android WebRTC library's org.webrtc.Camera1Enumerator: names the device's
// cameras from android.hardware.Camera ("Camera 0, Facing front, Orientation 270") and makes a
// capturer for one. The capturer is a plain stand-in: it opens and releases the camera and keeps
// the format it is asked for, and it delivers no frames (no camera preview runs here).
package org.webrtc;

import android.content.Context;
import android.hardware.Camera;

public class Camera1Enumerator {

    public String[] getDeviceNames() {
        int count = Camera.getNumberOfCameras();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            names[i] = "Camera " + i + ", Facing "
                    + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
                    + ", Orientation " + info.orientation;
        }
        return names;
    }

    public boolean isFrontFacing(String deviceName) {
        return deviceName.contains("Facing front");
    }

    public boolean isBackFacing(String deviceName) {
        return deviceName.contains("Facing back");
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(this, deviceName);
    }

    private static int index(String deviceName) {
        return Integer.parseInt(deviceName.split(",")[0].substring("Camera ".length()));
    }

    private static class Camera1Capturer implements CameraVideoCapturer {
        private final Camera1Enumerator enumerator;
        private String deviceName;
        private Camera camera;
        private int width, height, framerate;

        Camera1Capturer(Camera1Enumerator enumerator, String deviceName) {
            this.enumerator = enumerator;
            this.deviceName = deviceName;
        }

        @Override
        public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            if (camera == null) {
                camera = Camera.open(index(deviceName));
            }
        }

        @Override
        public synchronized void stopCapture() {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }

        @Override
        public void changeCaptureFormat(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
        }

        @Override
        public void dispose() {
            stopCapture();
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        @Override
        public void switchCamera(CameraSwitchHandler handler) {
            String[] names = enumerator.getDeviceNames();
            if (names.length < 2) {
                if (handler != null) handler.onCameraSwitchError("No camera to switch to.");
                return;
            }
            switchCamera(handler, names[(index(deviceName) + 1) % names.length]);
        }

        @Override
        public synchronized void switchCamera(CameraSwitchHandler handler, String cameraName) {
            boolean known = false;
            for (String name : enumerator.getDeviceNames()) {
                known |= name.equals(cameraName);
            }
            if (!known) {
                if (handler != null) handler.onCameraSwitchError("Unknown camera: " + cameraName);
                return;
            }
            boolean running = camera != null;
            stopCapture();
            deviceName = cameraName;
            if (running) {
                startCapture(width, height, framerate);
            }
            if (handler != null) handler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
        }
    }
}
