package com.selbemex.widget;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.selbemex.R;

/**
 * The button that floats over other apps while a meeting runs in the background: a tap opens the
 * meeting screen (the class it was made with) again.
 */
public class FloatButtonView extends TextView {

    public static int viewWidth = 160;
    public static int viewHeight = 160;

    private WindowManager.LayoutParams params;

    public FloatButtonView(Context context, Class<?> target) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.vc_float_button);
        setBackgroundResource(R.drawable.vc_float_button_bg);
        setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), target);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getContext().startActivity(intent);
        });
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void release() {
        setOnClickListener(null);
        params = null;
    }
}
