package com.branoro.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The banner of the apps page: adverts that turn by themselves every interval, with a row of dots
 * below telling which one shows.
 */
public class BannerViewOne extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval;
    private View.OnClickListener myOnClickListener;
    private LinearLayout ovalLayout;
    private int ovalItemLayout;
    private int ovalItemId;
    private int focusedRes;
    private int normalRes;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public BannerViewOne(Context context) {
        this(context, null);
    }

    public BannerViewOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showOval(position);
            }
        });
    }

    /** Starts turning every intervalMs. */
    public void initial(int intervalMs) {
        interval = intervalMs;
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, interval);
    }

    /** The dots: one view of itemLayout per advert, its itemId view showing focused or normal. */
    public void setOvalLayout(LinearLayout layout, int itemLayout, int itemId, int focused, int normal) {
        this.ovalLayout = layout;
        this.ovalItemLayout = itemLayout;
        this.ovalItemId = itemId;
        this.focusedRes = focused;
        this.normalRes = normal;
    }

    public void setMyOnClickListener(View.OnClickListener listener) {
        this.myOnClickListener = listener;
    }

    View.OnClickListener getMyOnClickListener() {
        return myOnClickListener;
    }

    /** The adapter's adverts changed: the dots follow. */
    void refreshOvals(int count) {
        if (ovalLayout == null) {
            return;
        }
        ovalLayout.removeAllViews();
        if (count <= 1) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            ovalLayout.addView(inflater.inflate(ovalItemLayout, ovalLayout, false));
        }
        showOval(getCurrentItem());
    }

    private void showOval(int position) {
        if (ovalLayout == null) {
            return;
        }
        for (int i = 0; i < ovalLayout.getChildCount(); i++) {
            View dot = ovalLayout.getChildAt(i).findViewById(ovalItemId);
            if (dot != null) {
                dot.setBackgroundResource(i == position ? focusedRes : normalRes);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (interval > 0) {
            handler.removeCallbacks(turn);
            handler.postDelayed(turn, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
