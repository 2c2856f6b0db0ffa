/*
 * Stand-in for the Umeng share SDK (see bean/SHARE_MEDIA): the platforms' answers come back through
 * the activity's result; ACTION_SEND sends none, so there is nothing to hand on.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
