package com.framework.lib.popup.base;

import android.app.Activity;
import android.view.View;

/**
 * Implementations find a popup's decor view and attach or remove lifecycle observation; each call
 * returns a popup.
 */
public interface BasePopupSupporter {
    /**
     * 查找弹窗的decorView
     * @param popup
     * @param activity
     * @return
     */
    View findDecorView(BaseFrameworkPopupWindowV2 popup, Activity activity);

    /**
     * 添加生命周期观测
     * @param popup
     * @param decorView
     */
    BaseFrameworkPopupWindowV2 attachLifeCycle(BaseFrameworkPopupWindowV2 popup, Object decorView);

    /**
     * 删除生命周期观测
     * @param popup
     * @param decorView
     */
    BaseFrameworkPopupWindowV2 removeLifeCycle(BaseFrameworkPopupWindowV2 popup, Object decorView);
}
