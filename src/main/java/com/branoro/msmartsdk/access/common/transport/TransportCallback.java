/*
 * Callback base for transport results: subclasses must handle success, while the failure and
 * progress hooks default to doing nothing.
 */
package com.branoro.msmartsdk.access.common.transport;

import android.os.Bundle;

public abstract class TransportCallback<T> {
    protected abstract void onResponseSuccess(TransportResponse<T> result);

    protected void onResponseFailure(int failCode, String errorMsg, Bundle extras) {

    }

    protected void onProgressUpdate(Bundle extras) {

    }
}
