package com.framework.lib.popup.quick;

import android.graphics.Color;
import android.view.Gravity;

/**
 * Settings of a QuickPopupBuilder popup.
 */
public class QuickPopupConfig {

    int gravity = Gravity.CENTER;
    int backgroundColor = Color.parseColor("#8f000000");

    public QuickPopupConfig gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public QuickPopupConfig backgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }
}
