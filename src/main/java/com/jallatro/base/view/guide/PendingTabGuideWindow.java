/*
 * One-time guide for the pending tab. isShouldShow reads "need_pending_tab_guide", which is true
 * until set, and initViews sets it to false so the guide is not offered again once shown. The
 * background is aligned to the top, and tapping the content dismisses the window.
 */
package com.jallatro.base.view.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.jallatro.base.R;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.base.db.CommonPreferences;

public class PendingTabGuideWindow extends BasePopupWindowV2 {

    public static boolean isShouldShow() {
        return CommonPreferences.getInstance().get("need_pending_tab_guide", true);
    }

    public PendingTabGuideWindow(Context context) {
        super(context);
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        backgroundAlignEnable(true);
        backgroundAlignGravity(Gravity.TOP);
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.guide_pending_tab_ppw;
    }

    @Override
    protected void initViews() {
        // The flag is cleared during view setup rather than on dismiss, so it flips even if the
        // user never taps.
        CommonPreferences.getInstance().put("need_pending_tab_guide", false);
    }

    @Override
    protected void initEvents() {
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initDatas() {

    }
}
