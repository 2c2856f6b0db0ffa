package com.selbemex.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.selbemex.SELBEMEXPreferences;
import com.selbemex.webrtc.RTCManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VCUtil {

    private static final String AUTHORIZE = "https://%s/api/v3/app/sdk/authorize";

    public interface AuthorizeCallBack {
        void authorized();

        void unauthorized();
    }

    /** A television, or a device whose screen is large or bigger. */
    public static boolean isTVorPad(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Asks the api server whether this application and device may use the SDK without a time
     * limit. Only an answer with code 200 authorizes; any other answer, or none, does not.
     */
    public static void checkAuthorize(Context context, AuthorizeCallBack callBack) {
        SELBEMEXPreferences prefs = new SELBEMEXPreferences(context);
        JSONObject body = new JSONObject();
        try {
            body.put("application_id", RTCManager.APPLICATION_ID);
            body.put("version_name", RTCManager.VERSION_NAME);
            body.put("ota_version_name", RTCManager.OTA_VERSION_NAME);
            body.put("oem", RTCManager.OEM);
            body.put("device_type", RTCManager.DEVICE_TYPE);
            body.put("device_model", Build.MODEL);
            body.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        OkHttpUtil.doPost(String.format(AUTHORIZE, prefs.getApiServer()), body.toString(), headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.unauthorized();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                try {
                    if (response.code() == 200 && new JSONObject(json).optInt("code") == 200) {
                        callBack.authorized();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBack.unauthorized();
            }
        });
    }

    /** The MD5 digest of the UTF-8 text, in upper-case hex. */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
