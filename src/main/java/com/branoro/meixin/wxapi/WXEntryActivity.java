/*
 * Activity that inherits all its behavior from the social SDK's WXCallbackActivity and adds
 * nothing.
 */
package com.branoro.meixin.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
