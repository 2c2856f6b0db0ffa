/*
 * Tells single taps from double taps: each click bumps a counter and posts a check 400 ms later,
 * and the first check to run decides which callback fires.
 */
package com.selbemex.listeners;

import android.os.Handler;
import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    private long clickCount = 0;
    private static final long timeout = 400; // 双击时间间隔（毫秒）
    private Handler handler = new Handler();

    @Override
    public void onClick(final View v) {
        clickCount++;
        handler.postDelayed(() -> {
            if (clickCount == 1) {
                onSingleClick(v);
            } else if (clickCount == 2) {
                onDoubleClick(v);
            }
            // The first check to run cancels the checks posted after it, so two taps within 400 ms
            // give one onDoubleClick, and three or more give no callback at all.
            handler.removeCallbacksAndMessages(null);
            clickCount = 0;
        }, timeout);
    }

    public abstract void onDoubleClick(View v);

    public abstract void onSingleClick(View v);
}
