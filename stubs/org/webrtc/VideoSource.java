// Stand-in for the Android WebRTC library's org.webrtc.VideoSource: takes a capturer's frames
// through its observer, counts them and hands them to the tracks' sinks; adaptOutputFormat keeps
// the size and rate the encoder is asked for.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    final boolean isScreencast;
    final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    int outputWidth;
    int outputHeight;
    int outputFps;
    volatile int frames;
    volatile int lastWidth;
    volatile int lastHeight;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onFrameCaptured(VideoFrame frame) {
            frames++;
            lastWidth = frame.getRotatedWidth();
            lastHeight = frame.getRotatedHeight();
            for (VideoSink sink : sinks) {
                sink.onFrame(frame);
            }
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void adaptOutputFormat(int width, int height, int fps) {
        outputWidth = width;
        outputHeight = height;
        outputFps = fps;
    }

    public void dispose() {
        sinks.clear();
    }
}
