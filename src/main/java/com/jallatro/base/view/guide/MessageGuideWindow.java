/*
 * One-time guide popup for the message tab. isShouldShow reads the "need_message_guide"
 * preference, which is true until it is written, and initViews sets it to false, so the guide is
 * offered only once. The window sits at the top, raised by the x30 dimension, and a tap anywhere
 * on its content dismisses it.
 */
package com.jallatro.base.view.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.jallatro.base.R;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.base.db.CommonPreferences;

/**
 * 消息那个tab的引导页
 */
public class MessageGuideWindow extends BasePopupWindowV2 {

    public static boolean isShouldShow() {
        return CommonPreferences.getInstance().get("need_message_guide", true);
    }

    public MessageGuideWindow(Context context) {
        super(context);
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        // The negated dimension moves the window upward rather than down.
        offsetY(-findDimension(R.dimen.x30));
        gravity(Gravity.TOP);
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.guide_message_ppw;
    }

    @Override
    protected void initViews() {
        // The flag is written during view setup rather than on dismiss, so showing the window is
        // enough to stop it being offered again.
        CommonPreferences.getInstance().put("need_message_guide", false);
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
