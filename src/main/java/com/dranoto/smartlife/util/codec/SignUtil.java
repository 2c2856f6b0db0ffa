package com.dranoto.smartlife.util.codec;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signature of a request's data: HMAC-SHA256, keyed with the private key, over
 * "pid=<pid>&k1=v1&k2=v2..." with the data's keys in ascending order and each value in its JSON
 * form; lowercase hex.
 */
public final class SignUtil {

    private SignUtil() {
    }

    static String canonical(String pid, JsonObject data) {
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            keys.add(entry.getKey());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("pid=").append(pid == null ? "" : pid);
        for (String key : keys) {
            sb.append('&').append(key).append('=').append(data.get(key).toString());
        }
        return sb.toString();
    }

    /**
     * Returns null when there is no key.
     */
    public static String sign(String privateKey, String pid, JsonObject data) {
        if (privateKey == null || privateKey.length() == 0) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(privateKey.getBytes("UTF-8"), "HmacSHA256"));
            byte[] out = mac.doFinal(canonical(pid, data).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
