package com.branoro.im.sdk.exception;

import io.reactivex.functions.Consumer;

/**
 * Error consumer for IM requests: a server refusal hands on its error code and text, any other
 * failure its message with no code.
 */
public abstract class IMExceptionConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) throws Exception {
        if (throwable instanceof IMResponseException) {
            IMResponseException e = (IMResponseException) throwable;
            onError(e.getResponse().getErrorCode(), e.getResponse().getErrorMsg());
        } else {
            onError(null, throwable.getMessage());
        }
    }

    public abstract void onError(String errorCode, String error);
}
