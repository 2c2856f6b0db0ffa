/*
 * Guide overlay that spotlights a view supplied by the caller with a rounded rectangle and places
 * a tips image just below it. The constructor stores that view before calling init(), because
 * initViews builds the highlight region from it. initViews also clears the
 * "need_message_group_guide" flag, which isShouldShow reads with a default of true. Tapping the
 * overlay dismisses it.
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

public class MessageListGuideWindow extends BasePopupWindowV2 {

    public static boolean isShouldShow() {
        return CommonPreferences.getInstance().get("need_message_group_guide", true);
    }

    private View mHighLightView;

    public MessageListGuideWindow(Context context, View highlightView) {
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
        return R.layout.guide_message_list_ppw;
    }

    @Override
    protected void initViews() {
        CommonPreferences.getInstance().put("need_message_group_guide", false);

        // 设置高亮区域
        HighLightLayout hll = (HighLightLayout) findViewById(R.id.highlight_ll);
        HighLightLayout.RegionInfo regionInfo = new HighLightLayout.RegionInfo(mHighLightView);
        regionInfo.shapeType = HighLightLayout.ShapeType.ROUNDRECT;
        // The region is narrowed by x20 on each side. For example, a view spanning 0 to 1080 with
        // x20 at 20 px gives a highlight from 20 to 1060.
        regionInfo.rectF.left += findDimension(R.dimen.x20);
        regionInfo.rectF.right -= findDimension(R.dimen.x20);
        regionInfo.rx = findDimension(R.dimen.x10);
        // Equal radii give circular corners.
        regionInfo.ry = regionInfo.rx;
        hll.region(regionInfo);

        // 设置tips在高亮区域的下面
        ImageView tipsIv = (ImageView) findViewById(R.id.tips_iv);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)tipsIv.getLayoutParams();
        // The top margin is the region's bottom plus x19, truncated to an int. For example, a
        // bottom of 400.7 with x19 at 19 gives 419.
        layoutParams.topMargin = (int)(regionInfo.rectF.bottom + findDimension(R.dimen.x19));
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
