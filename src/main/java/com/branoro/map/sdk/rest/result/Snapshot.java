package com.branoro.map.sdk.rest.result;

/**
 * A screenshot of a module (app/widget/snapshot): where the picture is.
 */
public class Snapshot {

    private String snapshot;

    public String getSnapshot() {
        return snapshot;
    }
}
