package com.solrorix.dc.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * The workplace's pull-to-refresh header: a spinning wheel, turning only while a refresh runs.
 */
public class JuhuaHeader extends FrameLayout implements RefreshHeader {

    private final ProgressBar progressBar;

    public JuhuaHeader(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(INVISIBLE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(progressBar, params);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onRefreshing(boolean refreshing) {
        progressBar.setVisibility(refreshing ? VISIBLE : INVISIBLE);
    }
}
