package com.garvira.sportal.sdk.app;

import android.app.Activity;
import android.os.Bundle;

import com.garvira.sportal.sdk.gesture.SPGestureHolder;

/**
 * The screen where the user sets (or changes) the gesture lock; SPGestureControl.configGesture
 * opens it. It closes when the new gesture is set or the user goes back.
 */
public class SPGestureActivity extends Activity implements SPGestureHolder.OnSPGestureCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SPGestureHolder.build(this, false, this).rootView());
    }

    @Override
    public void OnGestureClose(int result) {
        setResult(result == SPGestureHolder.RESULT_SUCC ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
