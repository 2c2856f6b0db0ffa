/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace; no registry serves it): what a track query reports to.
 */
package com.baidu.trace.api.track;

public abstract class OnTrackListener {
    public void onHistoryTrackCallback(HistoryTrackResponse response) {
    }
}
