/*
 * Bottom-anchored guide with a transparent background whose tips image depends on the constructor
 * flag. The second-tips variant swaps in another drawable; otherwise the layout's own image stays.
 * The flag is stored before init() because initViews reads it. Showing the window clears
 * "need_pending_switch_content_guide", which isShouldShow reads with a default of true, and any
 * tap on the content dismisses it.
 */
package com.jallatro.base.view.guide;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.jallatro.base.R;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.base.db.CommonPreferences;

public class PendingSwitchContentGuideWindow extends BasePopupWindowV2 {

    public static boolean isShouldShow() {
        return CommonPreferences.getInstance().get("need_pending_switch_content_guide", true);
    }

    private boolean mIsSecondTips;
    private ImageView mTipsIv;

    public PendingSwitchContentGuideWindow(Context context, boolean isSecondTips) {
        super(context);
        mIsSecondTips = isSecondTips;
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        backgroundColor(Color.TRANSPARENT);
        gravity(Gravity.BOTTOM);
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.guide_pending_switch_content_ppw;
    }

    @Override
    protected void initViews() {
        mTipsIv = (ImageView) findViewById(R.id.tips_iv);
        if (mIsSecondTips) {
            mTipsIv.setImageResource(R.drawable.pic_guide_04);
        }
        // Both variants share this one flag, so once either has been shown, isShouldShow returns
        // false for both.
        CommonPreferences.getInstance().put("need_pending_switch_content_guide", false);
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
