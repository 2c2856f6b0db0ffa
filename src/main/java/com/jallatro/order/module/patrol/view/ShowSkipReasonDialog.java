/*
 * Shows a skip-reason dialog with a fixed title and an HTML-formatted reason. The reason text
 * scrolls once it grows past a third of the screen height. The constructor captures the text and
 * the cancelable flag, initViews sizes and fills the views, and the ok button only dismisses.
 */
package com.jallatro.order.module.patrol.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.lib.util.WindowDispaly;
import com.jallatro.order.R;

public class ShowSkipReasonDialog extends BaseFrameworkDialog {

    private String mContent;
    private String mTitleStr;

    public ShowSkipReasonDialog(Context context,String content, boolean isCancelable) {
        super(context, R.style.CustomDialog);
        this.setCancelable(isCancelable);
        this.mContent = content;
        // The title is read once from resources here, so it does not change after construction.
        mTitleStr = context.getResources().getString(R.string.patrol_skip_reason);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.view_attendance_show_reason_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        LinearLayout bg = (LinearLayout) findViewById(R.id.alert_layout);
        // Dialog width is three quarters of the screen and the text height cap is one third of the
        // screen, e.g. 810px and 640px on a 1080x1920 screen.
        int dialogW = WindowDispaly.getWidth() * 3 / 4;
        int dialogH = WindowDispaly.getHeight() / 3;
        FrameLayout.LayoutParams parems = new FrameLayout.LayoutParams(dialogW,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bg.setLayoutParams(parems);

        TextView statuStr = (TextView) findViewById(R.id.statuStr);
        TextView content = (TextView) findViewById(R.id.content);
        content.setMovementMethod(ScrollingMovementMethod.getInstance());// 滚动
        content.setMaxHeight(dialogH);

        // The size is given in raw pixels from the x28 dimension, so no further sp scaling is
        // applied.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
                .getResources().getDimensionPixelSize(R.dimen.x28));

        statuStr.setText(mTitleStr);
        // Null or empty content shows the literal 无 instead of an empty box; otherwise the string
        // is parsed as HTML.
        content.setText(TextUtils.isEmpty(mContent) ? "无" : Html
                .fromHtml(mContent));
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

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
