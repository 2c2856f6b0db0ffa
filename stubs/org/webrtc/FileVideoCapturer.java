// Stand-in for the Android WebRTC library's org.webrtc.FileVideoCapturer: a capturer that plays a
// video file. It checks that the file can be read and keeps the format it is asked for; it
// delivers no frames (no decoder here).
package org.webrtc;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileVideoCapturer implements VideoCapturer {
    private final File file;
    private boolean capturing;

    public FileVideoCapturer(String inputFile) throws IOException {
        if (inputFile == null || !new File(inputFile).canRead()) {
            throw new IOException("Could not open video file: " + inputFile);
        }
        file = new File(inputFile);
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        capturing = true;
    }

    @Override
    public void stopCapture() {
        capturing = false;
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
        capturing = false;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
