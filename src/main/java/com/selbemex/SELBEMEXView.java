package com.selbemex;

import android.content.Context;
import android.widget.FrameLayout;

import com.selbemex.webrtc.RTCManager;

import org.webrtc.MediaStream;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * Shows one stream, local or remote, named by its stream URL: the view takes the frames of the
 * stream's video track.
 */
public class SELBEMEXView extends FrameLayout implements VideoSink {

    private VideoTrack videoTrack;

    public SELBEMEXView(Context context) {
        super(context);
    }

    public void setStreamURL(String streamURL) {
        release();
        MediaStream stream = RTCManager.getInstance().getStreamForReactTag(streamURL);
        if (stream != null && !stream.videoTracks.isEmpty()) {
            videoTrack = stream.videoTracks.get(0);
            videoTrack.addSink(this);
        }
    }

    public void release() {
        if (videoTrack != null) {
            try {
                videoTrack.removeSink(this);
            } catch (IllegalStateException e) {
                // the track was disposed with its stream
            }
            videoTrack = null;
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        postInvalidate();
    }
}
