package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Stand-in for SmartRefreshLayout's ClassicsHeader (the library is not on Maven Central): an arrow
 * and a line of text; the text says REFRESH_HEADER_REFRESHING while a refresh runs, else
 * REFRESH_HEADER_PULLDOWN. The "last updated" line and the finish delay are only kept as set.
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    public static String REFRESH_HEADER_PULLDOWN = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_FINISH = "Refreshed";

    private final ImageView arrowView;
    private final TextView titleView;
    private boolean enableLastTime = true;
    private int finishDuration;

    public ClassicsHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        arrowView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setText(REFRESH_HEADER_PULLDOWN);
        addView(arrowView);
        addView(titleView);
    }

    public ClassicsHeader setArrowDrawable(Drawable drawable) {
        arrowView.setImageDrawable(drawable);
        return this;
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        this.enableLastTime = enable;
        return this;
    }

    public ClassicsHeader setFinishDuration(int delay) {
        this.finishDuration = delay;
        return this;
    }

    public ClassicsHeader setAccentColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onRefreshing(boolean refreshing) {
        titleView.setText(refreshing ? REFRESH_HEADER_REFRESHING : REFRESH_HEADER_PULLDOWN);
    }
}
