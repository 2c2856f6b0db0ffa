package com.selbemex.entities;

import java.io.Serializable;

/**
 * An incoming call announced to a logged-in account, handed on in a broadcast. raw is the message
 * it was read from.
 */
public class IncomingCall implements Serializable {
    private final String channel;
    private final String remoteAlias;
    private final String remoteDisplayName;
    private final String conferenceAlias;
    private final String serviceType;
    private final String owner;
    private final String token;
    private final String time;
    private final String bssKey;
    private final String raw;

    public IncomingCall(String channel, String remoteAlias, String remoteDisplayName, String conferenceAlias,
                        String serviceType, String owner, String token, String time, String bssKey, String raw) {
        this.channel = channel;
        this.remoteAlias = remoteAlias;
        this.remoteDisplayName = remoteDisplayName;
        this.conferenceAlias = conferenceAlias;
        this.serviceType = serviceType;
        this.owner = owner;
        this.token = token;
        this.time = time;
        this.bssKey = bssKey;
        this.raw = raw;
    }

    public String getConferenceAlias() {
        return conferenceAlias;
    }

    public String getToken() {
        return token;
    }
}
