package com.framework.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A view that refreshes when pulled down at its top and loads more when pulled up at its end
 * (each switchable), around the refreshable view a subclass makes. The listener is told once per
 * pull; the caller ends the state with onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;

    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private final T mRefreshableView;
    private final int mTouchSlop;

    private OnRefreshListener<T> mListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean mPullRefreshing;
    private boolean mPullLoading;

    private float mLastY = -1;
    private float mDownY;
    private boolean mDraggingDown;
    private boolean mDraggingUp;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingLayout(context, true);
        mFooter = new LoadingLayout(context, false);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the content shows its top, so a pull down means refresh. */
    protected abstract boolean isReadyForPullDown();

    /** Whether the content shows its end, so a pull up means load more. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public boolean isPullLoadEnabled() {
        return mPullLoadEnabled;
    }

    /**
     * Loads more by itself when the content is scrolled to its end (no pull needed).
     */
    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public boolean isPullRefreshing() {
        return mPullRefreshing;
    }

    public boolean isPullLoading() {
        return mPullLoading;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshPadding();
    }

    /** Header and footer sit outside the visible area until pulled in. */
    private void refreshPadding() {
        int headerHeight = mHeader.getHeight() > 0 ? mHeader.getHeight() : mHeader.getMeasuredHeight();
        int footerHeight = mFooter.getHeight() > 0 ? mFooter.getHeight() : mFooter.getMeasuredHeight();
        if (getPaddingTop() != -headerHeight || getPaddingBottom() != -footerHeight) {
            setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), -footerHeight);
        }
    }

    private int headerHeight() {
        return mHeader.getHeight();
    }

    private int footerHeight() {
        return mFooter.getHeight();
    }

    /**
     * Refreshes as if pulled down, after the delay.
     */
    public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeader.setState(LoadingLayout.State.RESET);
            scrollTo(0, 0);
        }
    }

    public void onPullUpRefreshComplete() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooter.setState(LoadingLayout.State.RESET);
            scrollTo(0, 0);
        }
    }

    private void startRefreshing() {
        if (mPullRefreshing || mPullLoading) {
            return;
        }
        mPullRefreshing = true;
        mHeader.setState(LoadingLayout.State.REFRESHING);
        scrollTo(0, -headerHeight());
        if (mListener != null) {
            mListener.onPullDownToRefresh(this);
        }
    }

    protected void startLoading() {
        if (mPullRefreshing || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooter.setState(LoadingLayout.State.REFRESHING);
        scrollTo(0, footerHeight());
        if (mListener != null) {
            mListener.onPullUpToRefresh(this);
        }
    }

    /**
     * For subclasses: the content was scrolled to its end; loads more when scroll loading is on.
     */
    protected void onScrolledToEnd() {
        if (mScrollLoadEnabled && isReadyForPullUp()) {
            startLoading();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mPullRefreshing || mPullLoading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDraggingDown = mDraggingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
                        mDraggingDown = true;
                    } else if (dy < 0 && (mPullLoadEnabled || mScrollLoadEnabled) && isReadyForPullUp()) {
                        mDraggingUp = true;
                    }
                    mLastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return mDraggingDown || mDraggingUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDraggingDown && !mDraggingUp) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int offset = (int) ((ev.getY() - mDownY) / FRICTION);
                if (mDraggingDown) {
                    offset = Math.max(offset, 0);
                    scrollTo(0, -offset);
                    mHeader.setState(offset >= headerHeight() ? LoadingLayout.State.RELEASE : LoadingLayout.State.PULL);
                } else {
                    offset = Math.min(offset, 0);
                    scrollTo(0, -offset);
                    mFooter.setState(-offset >= footerHeight() ? LoadingLayout.State.RELEASE : LoadingLayout.State.PULL);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int pulled = Math.abs(getScrollY());
                boolean down = mDraggingDown;
                mDraggingDown = mDraggingUp = false;
                if (down && pulled >= headerHeight() && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefreshing();
                } else if (!down && pulled >= footerHeight() && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startLoading();
                } else {
                    mHeader.setState(LoadingLayout.State.RESET);
                    mFooter.setState(LoadingLayout.State.RESET);
                    scrollTo(0, 0);
                }
                return true;
            }
            default:
                return true;
        }
    }
}
