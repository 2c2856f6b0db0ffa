package com.selbemex.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.selbemex.R;

/**
 * The short notice shown over other apps while a meeting runs in the background.
 */
public class ToastView extends TextView {

    public static int viewWidth = 480;
    public static int viewHeight = 120;

    public ToastView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.vc_toast_meeting_running);
        setBackgroundResource(R.drawable.vc_toast_bg);
    }
}
