package com.garvira.comm.entry;

/**
 * A result per item (name, text); SPVPNTool.probeConnectivity ends with ("", "").
 */
public interface SPMessageCallbackEx {
    void onMessageCallback(String name, String text);
}
