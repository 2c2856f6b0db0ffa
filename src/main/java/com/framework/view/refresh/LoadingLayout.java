package com.framework.view.refresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.view.R;

/**
 * The header (pull down to refresh) or footer (pull up to load more) of a PullToRefreshBase: a
 * spinner and a line of text telling the state.
 */
public class LoadingLayout extends LinearLayout {

    enum State { RESET, PULL, RELEASE, REFRESHING }

    private final boolean mHeader;
    private final ProgressBar mProgress;
    private final TextView mText;

    public LoadingLayout(Context context, boolean header) {
        super(context);
        mHeader = header;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(GONE);
        addView(mProgress);
        mText = new TextView(context);
        mText.setPadding(padding / 2, 0, 0, 0);
        addView(mText);
        setState(State.RESET);
    }

    void setState(State state) {
        mProgress.setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case RELEASE:
                mText.setText(mHeader ? R.string.framework_refresh_release : R.string.framework_load_release);
                break;
            case REFRESHING:
                mText.setText(mHeader ? R.string.framework_refresh_refreshing : R.string.framework_load_loading);
                break;
            default:
                mText.setText(mHeader ? R.string.framework_refresh_pull : R.string.framework_load_pull);
                break;
        }
    }

    public CharSequence getText() {
        return mText.getText();
    }
}
