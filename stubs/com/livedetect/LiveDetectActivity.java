/*
 * Stand-in for the live-detection (face liveness) SDK's screen, which the code starts by class
 * name (com.livedetect.LiveDetectActivity) with the options bundle "comprehensive_set": from the
 * financial H5 plugin's bioassay actions, the face login and the lock settings. No registry serves
 * the SDK and its detector is a native engine over the camera: this screen has no detector, so no
 * face is ever confirmed; it closes at once as cancelled (RESULT_CANCELED), which every caller
 * takes as a failed or abandoned check. Written from its callers.
 */
package com.livedetect;

import android.app.Activity;
import android.os.Bundle;

public class LiveDetectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
