package com.selbemex.webrtc;

import com.selbemex.callbacks.VCCallback;
import com.selbemex.listeners.PCListener;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * One peer connection of RTCManager and the remote streams it has opened. Each remote stream is
 * kept under a tag of its own (a stream URL, see RTCManager.getStreamForReactTag); the listener
 * learns of it by stream id and tag.
 */
class PeerConnectionObserver implements PeerConnection.Observer {

    private final int id;
    private PeerConnection peerConnection;
    private PCListener listener;
    final Map<String, MediaStream> remoteStreams = new ConcurrentHashMap<>();

    PeerConnectionObserver(int id) {
        this.id = id;
    }

    void setPeerConnection(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }

    PeerConnection getPeerConnection() {
        return peerConnection;
    }

    void setPCListener(PCListener listener) {
        this.listener = listener;
    }

    boolean addStream(MediaStream stream) {
        return peerConnection != null && peerConnection.addStream(stream);
    }

    void removeStream(MediaStream stream) {
        if (peerConnection != null) {
            peerConnection.removeStream(stream);
        }
    }

    /** The callback gets the report as a map of stats by id. */
    void getStats(VCCallback callback) {
        peerConnection.getStats(report -> callback.invoke(report.getStatsMap()));
    }

    void close() {
        peerConnection.close();
        for (MediaStream stream : remoteStreams.values()) {
            stream.dispose();
        }
        remoteStreams.clear();
        peerConnection.dispose();
        listener = null;
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        if (listener != null) {
            listener.onICEGatheringState(newState.name());
        }
    }

    @Override
    public void onAddStream(MediaStream stream) {
        String tag = UUID.randomUUID().toString();
        remoteStreams.put(tag, stream);
        if (listener != null) {
            listener.onAddStream(stream.getId(), tag);
        }
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        Iterator<Map.Entry<String, MediaStream>> it = remoteStreams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, MediaStream> e = it.next();
            if (e.getValue() == stream) {
                it.remove();
                if (listener != null) {
                    listener.onRemoveStream(stream.getId(), e.getKey());
                }
                stream.dispose();
            }
        }
    }
}
