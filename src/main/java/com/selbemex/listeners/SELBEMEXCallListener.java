/*
 * Callback contract for call events: connection, local and remote streams, and streams added or
 * removed by ID and type.
 */
package com.selbemex.listeners;

public interface SELBEMEXCallListener {

    void onConnected();

    void onLocalStream(String streamID, String streamType);

    void onRemoteStream(String streamID);

    void onAddStream(String streamID, String streamType);

    void onRemoveStream(String streamID, String streamType);


}
