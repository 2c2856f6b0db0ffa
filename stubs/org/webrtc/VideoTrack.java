// Stand-in for the Android WebRTC library's org.webrtc.VideoTrack: renders its source's frames to
// the sinks added to it. A remote track has no source.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    final VideoSource source;

    VideoTrack(String id, VideoSource source) {
        super(id);
        this.source = source;
    }

    @Override
    public String kind() {
        return VIDEO_TRACK_KIND;
    }

    public void addSink(VideoSink sink) {
        if (source != null && !source.sinks.contains(sink)) {
            source.sinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        if (source != null) {
            source.sinks.remove(sink);
        }
    }
}
