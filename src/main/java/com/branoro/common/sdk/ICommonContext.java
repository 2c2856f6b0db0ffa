/*
 * Interface for reaching the current Activity and for returning to an Activity of a given class.
 */
package com.branoro.common.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface ICommonContext {
    @NonNull
    Activity getCurrentActivity();

    void goBackToActivity(@NonNull Class<?> clazz);
}
