/*
 * Callback contract for changes in ICE gathering state and for streams added or removed.
 */
package com.selbemex.listeners;

public interface PCListener {

    void onICEGatheringState(String state);

    void onAddStream(String streamID, String streamType);

    void onRemoveStream(String streamID, String streamType);

}
