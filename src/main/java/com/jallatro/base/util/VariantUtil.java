/*
 * Holds per-build hooks that callers invoke at fixed points. goIntoActivity returns true without
 * reading its arguments, and the four Huawei push lifecycle methods have empty bodies.
 * takePhotoCallBackToH5 is the one that builds data: a JSON object for an H5 page holding the
 * image path under "uri" and its Base64 text under "base64".
 */
package com.jallatro.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jallatro.base.module.home.model.MenuInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class VariantUtil {

    public static boolean goIntoActivity(Context context, MenuInfo item) {return true;}

    public static JSONObject takePhotoCallBackToH5(String imgPath, String imgStr, String url) throws JSONException {
        JSONObject itemObj = new JSONObject();
        itemObj.put("uri", imgPath);
        itemObj.put("base64", imgStr); //图片的base64编码
        return itemObj;
    }

    public static void huaweiPushOnCreate(Activity activity){}

    public static void huaweiPushOnStart(Activity activity){}

    public static void huaweiPushOnStop(Activity activity){}

    public static void huaweiPushOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data){}
}
