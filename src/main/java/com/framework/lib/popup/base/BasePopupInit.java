/*
 * Static entry point that passes a Context to the shared BasePopupSupporterManager instance's init
 * method.
 */
package com.framework.lib.popup.base;

import android.content.Context;

public class BasePopupInit {
    public static void init(Context context) {
        BasePopupSupporterManager.getInstance().init(context);
    }
}
