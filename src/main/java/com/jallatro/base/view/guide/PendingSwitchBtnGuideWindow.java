/*
 * Guide overlay that spotlights a view supplied by the caller with a rounded rectangle and places
 * a tips image above it. The highlighted view is stored before init(), since initViews derives the
 * region from it. Unlike the message-list guide, this one adjusts the region with
 * RegionInfo.offset instead of editing its left and right edges directly. initViews clears
 * "need_pending_switch_btn_guide", which isShouldShow reads with a default of true, and a tap on
 * the content dismisses the window.
 */
package com.jallatro.base.view.guide;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.framework.view.other.HighLightLayout;
import com.jallatro.base.R;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.base.db.CommonPreferences;

public class PendingSwitchBtnGuideWindow extends BasePopupWindowV2 {

    public static boolean isShouldShow() {
        return CommonPreferences.getInstance().get("need_pending_switch_btn_guide", true);
    }

    private View mHighLightView;

    public PendingSwitchBtnGuideWindow(Context context, View highlightView) {
        super(context);
        mHighLightView = highlightView;
        init();
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.guide_pending_switch_btn_ppw;
    }

    @Override
    protected void initViews() {
        CommonPreferences.getInstance().put("need_pending_switch_btn_guide", false);

        // 设置高亮区域
        HighLightLayout hll = (HighLightLayout) findViewById(R.id.highlight_ll);
        HighLightLayout.RegionInfo regionInfo = new HighLightLayout.RegionInfo(mHighLightView)
                .offset(findDimension(R.dimen.x20));
        regionInfo.shapeType = HighLightLayout.ShapeType.ROUNDRECT;
        regionInfo.rx = findDimension(R.dimen.x10);
        regionInfo.ry = regionInfo.rx;
        hll.region(regionInfo);

        // 设置tips在高亮区域的上面
        ImageView tipsIv = (ImageView) findViewById(R.id.tips_iv);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)tipsIv.getLayoutParams();
        // The bottom margin is measured from the screen height, so when the layout fills the
        // screen the tips' bottom edge sits x20 above the region's top. For example, a height of
        // 1920, a top of 1500 and x20 at 20 give 440.
        layoutParams.bottomMargin = (int)(getScreenHeight() - regionInfo.rectF.top + findDimension(R.dimen.x20));
        tipsIv.setLayoutParams(layoutParams);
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
