package com.branoro.commonui.event;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A live-detection (face) check was asked for. {@link #handleResult} turns the detection screen's
 * result into the JSON its callers read: {"isSuccess": boolean, "errCode": int, "imgUrl": string}.
 * The screen answers with these extras, in the bundle "result" or directly on the intent.
 */
public class FinanceEvent {

    public static String handleResult(Intent data) {
        Bundle result = data == null ? null : data.getBundleExtra("result");
        if (result == null) {
            result = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("isSuccess", result.getBoolean("isSuccess", false));
            if (result.containsKey("errCode")) {
                json.put("errCode", result.getInt("errCode"));
            }
            if (result.containsKey("imgUrl")) {
                json.put("imgUrl", result.getString("imgUrl"));
            }
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
