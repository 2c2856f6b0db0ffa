/*
 * Stand-in for the Umeng share SDK (see bean/SHARE_MEDIA): the screen WeChat calls back into after
 * a share; with no WeChat SDK here there is nothing to read, so it closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
