package com.branoro.map.sdk.rest.error;

import android.content.Context;

/**
 * A screen's handler of failed platform requests. The screens only create and keep it; their
 * requests report failures through MapObserver.
 */
public class MapRestErrorHandler {

    private MapRestErrorHandler() {
    }

    public static MapRestErrorHandler getInstance(Context context) {
        return new MapRestErrorHandler();
    }
}
