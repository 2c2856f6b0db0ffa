package com.branoro.luckymoney.bean;

import android.content.Context;
import android.util.SparseArray;

import com.branoro.luckymoney.R;

/** The texts of the lucky money server's status codes. */
public class LMRestHandlerBean {
    private static LMRestHandlerBean instance;

    private final SparseArray<String> messages = new SparseArray<>();

    private LMRestHandlerBean(Context context) {
        int[] codes = context.getResources().getIntArray(R.array.lm_status_codes);
        String[] texts = context.getResources().getStringArray(R.array.lm_status_messages);
        for (int i = 0; i < codes.length && i < texts.length; i++) {
            messages.put(codes[i], texts[i]);
        }
    }

    public static synchronized LMRestHandlerBean getInstance(Context context) {
        if (instance == null) {
            instance = new LMRestHandlerBean(context.getApplicationContext());
        }
        return instance;
    }

    /** The text of a status code, or null for an unknown code. */
    public String getStatusMsg(int code) {
        return messages.get(code);
    }
}
