package com.selbemex.entities;

/**
 * Errors the SDK reports through SELBEMEXListener.onError, each with a short description.
 */
public enum ErrorCode {
    apiServerConnectFailed("cannot reach the api server"),
    joinConferenceFailed("joining the conference failed"),
    interfaceRequestFailed("a conference request failed"),
    networkRequestTimeout("a network request timed out"),
    webSocketError("the event connection failed"),
    noCameraFound("no camera found"),
    sendPresentationFailed("sending the presentation failed"),
    unauthorized("the sdk is not authorized");

    private final String description;

    ErrorCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
