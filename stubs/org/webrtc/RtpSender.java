// Stand-in for the Android WebRTC library's org.webrtc.RtpSender: the sending side of one local
// track, its SSRC taken from the local description.
package org.webrtc;

public class RtpSender {
    private final MediaStreamTrack track;
    private final String streamId;
    private final RtpParameters parameters = new RtpParameters();

    RtpSender(MediaStreamTrack track, String streamId, long ssrc) {
        this.track = track;
        this.streamId = streamId;
        parameters.encodings.add(new RtpParameters.Encoding(ssrc));
    }

    public String id() {
        return track.id();
    }

    public MediaStreamTrack track() {
        return track;
    }

    String streamId() {
        return streamId;
    }

    public RtpParameters getParameters() {
        return parameters;
    }

    public boolean setParameters(RtpParameters parameters) {
        return parameters == this.parameters;
    }
}
