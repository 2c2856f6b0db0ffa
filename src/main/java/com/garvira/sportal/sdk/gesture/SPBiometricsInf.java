/*
 * Implemented by a biometric provider that starts the check for the given type and codes.
 */
package com.garvira.sportal.sdk.gesture;

import android.app.Activity;

public interface SPBiometricsInf {

     public boolean startMetric(Activity activity, String type, int requestCode, long reqID);
}
