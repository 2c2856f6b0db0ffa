package com.framework.lib.popup.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.framework.lib.popup.listener.OnDismissListener;
import com.framework.lib.popup.model.GravityMode;
import com.framework.lib.util.DoubleClickUtils;

/**
 * A popup over the whole window: a dimmed background and the layout of bindLayoutId placed by
 * gravity, either in the window or beside an anchor view. Subclasses set it up in initSettings,
 * which runs in the constructor, and call init() once their own fields are set.
 */
public abstract class BaseFrameworkPopupWindowV2 {

    protected Dialog mLoadingDialog;
    protected Context mContext;

    private final PopupWindow mPopupWindow;
    private final FrameLayout mRootView;
    private final MaxHeightLayout mContentHolder;
    private View mContentView;

    private int mWidth;
    private int mHeight;
    private int mMaxHeight;
    private int mGravity = Gravity.CENTER;
    private GravityMode mGravityMode = GravityMode.RELATIVE_TO_ANCHOR;
    private int mOffsetX;
    private int mOffsetY;
    private int mBackgroundColor = Color.parseColor("#8f000000");
    private boolean mBackgroundAlignEnable;
    private int mBackgroundAlignGravity = Gravity.TOP;
    private boolean mOutSideDismiss = true;
    private boolean mBackPressEnable = true;
    private boolean mAutoLocate;
    private View mAutoShowInputView;
    private OnDismissListener mOnDismissListener;

    public BaseFrameworkPopupWindowV2(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public BaseFrameworkPopupWindowV2(Context context, int width, int height) {
        this(context, width, height, false);
    }

    protected BaseFrameworkPopupWindowV2(Context context, int width, int height, boolean isNeedEventBus) {
        mContext = context;
        mWidth = width;
        mHeight = height;
        mRootView = new FrameLayout(context) {
            @Override
            public boolean dispatchKeyEventPreIme(KeyEvent event) {
                // the popup's own window dismisses on a tracked back release, so clear tracking
                // when back is off
                if (!mBackPressEnable && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.reset();
                    }
                }
                return super.dispatchKeyEventPreIme(event);
            }
        };
        mContentHolder = new MaxHeightLayout(context);
        mRootView.addView(mContentHolder);
        mPopupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BaseFrameworkPopupWindowV2.this.onDismiss();
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOutSideDismiss) {
                    dismiss();
                }
            }
        });
        mRootView.setFocusableInTouchMode(true);
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mBackPressEnable) {
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // a click on the content must not reach the background
        mContentHolder.setClickable(true);
        initSettings();
        if (bindLayoutId() != 0) {
            mContentView = LayoutInflater.from(context).inflate(bindLayoutId(), mContentHolder, false);
            mContentHolder.addView(mContentView);
        }
    }

    /**
     * Builds the views: initViews, initEvents, then initDatas.
     */
    protected void init() {
        initViews();
        initEvents();
        initDatas();
    }

    protected abstract int bindLayoutId();

    /**
     * An animation style resource, or 0 for none.
     */
    protected int bindAnimationOrRes() {
        return 0;
    }

    protected void initSettings() {
        int anim = bindAnimationOrRes();
        if (anim != 0) {
            mPopupWindow.setAnimationStyle(anim);
        }
    }

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void initDatas();

    // ---------------------------------------------------------------- settings

    public BaseFrameworkPopupWindowV2 gravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public BaseFrameworkPopupWindowV2 gravity(GravityMode mode, int gravity) {
        mGravityMode = mode;
        mGravity = gravity;
        return this;
    }

    public BaseFrameworkPopupWindowV2 offsetX(int offsetX) {
        mOffsetX = offsetX;
        return this;
    }

    public BaseFrameworkPopupWindowV2 offsetY(int offsetY) {
        mOffsetY = offsetY;
        return this;
    }

    public BaseFrameworkPopupWindowV2 backgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    public BaseFrameworkPopupWindowV2 backgroundColorRes(@ColorRes int colorRes) {
        return backgroundColor(ContextCompat.getColor(mContext, colorRes));
    }

    /**
     * When enabled and shown at an anchor, the dimmed background covers only the side of the
     * anchor where the popup is (backgroundAlignGravity TOP: from the anchor's bottom down).
     */
    public BaseFrameworkPopupWindowV2 backgroundAlignEnable(boolean enable) {
        mBackgroundAlignEnable = enable;
        return this;
    }

    public BaseFrameworkPopupWindowV2 backgroundAlignGravity(int gravity) {
        mBackgroundAlignGravity = gravity;
        return this;
    }

    public BaseFrameworkPopupWindowV2 outSideDismissEnable(boolean enable) {
        mOutSideDismiss = enable;
        return this;
    }

    public BaseFrameworkPopupWindowV2 outSideTouchable(boolean touchable) {
        mPopupWindow.setOutsideTouchable(touchable);
        return this;
    }

    public BaseFrameworkPopupWindowV2 backPressEnable(boolean enable) {
        mBackPressEnable = enable;
        return this;
    }

    /**
     * Full screen covers the status bar too.
     */
    public BaseFrameworkPopupWindowV2 fullScreen(boolean fullScreen) {
        mPopupWindow.setClippingEnabled(!fullScreen);
        return this;
    }

    public BaseFrameworkPopupWindowV2 adjustInputMethod(boolean adjust) {
        return adjustInputMethod(adjust, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public BaseFrameworkPopupWindowV2 adjustInputMethod(boolean adjust, int softInputMode) {
        mPopupWindow.setSoftInputMode(adjust ? softInputMode : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return this;
    }

    /**
     * When shown, the view takes focus and the keyboard opens for it.
     */
    public BaseFrameworkPopupWindowV2 autoShowInputMethod(View view, boolean show) {
        mAutoShowInputView = show ? view : null;
        return this;
    }

    /**
     * At an anchor, shows on the other side when the popup does not fit on its own side.
     */
    public BaseFrameworkPopupWindowV2 autoLocateEnable(boolean enable) {
        mAutoLocate = enable;
        return this;
    }

    public BaseFrameworkPopupWindowV2 onDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        mContentHolder.requestLayout();
    }

    // ---------------------------------------------------------------- showing

    /**
     * In the middle of gravity in the window of the context (or of the activity in front).
     */
    public void showWindow() {
        View decor = findDecorView();
        if (decor == null) {
            return;
        }
        applyLayout(null);
        mPopupWindow.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
        afterShow();
    }

    /**
     * Beside the anchor, on the side gravity names (see GravityMode).
     */
    public void showWindow(View anchor) {
        if (anchor == null) {
            showWindow();
            return;
        }
        applyLayout(anchor);
        mPopupWindow.showAtLocation(anchor.getRootView(), Gravity.NO_GRAVITY, 0, 0);
        afterShow();
    }

    /**
     * Beside the view of that id in the context's activity (in the middle when there is none).
     */
    public void showWindow(int anchorId) {
        Activity activity = getContext();
        showWindow(activity == null ? null : activity.findViewById(anchorId));
    }

    /**
     * In the window, below the status bar: the popup leaves the status bar uncovered.
     */
    public void showWindowUnderStatusBar() {
        int id = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id > 0 ? mContext.getResources().getDimensionPixelSize(id) : 0;
        int oldOffset = mOffsetY;
        mOffsetY = oldOffset + statusBar;
        showWindow();
        mOffsetY = oldOffset;
    }

    /**
     * Called when the popup has closed; subclasses may react (calling super).
     */
    public void onDismiss() {
    }

    /**
     * One click listener for several views of the content.
     */
    protected void bindViewClickListener(View.OnClickListener listener, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public void update() {
        mContentHolder.requestLayout();
        if (mPopupWindow.isShowing()) {
            mPopupWindow.update();
        }
    }

    public void dismiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public View getContentView() {
        return mContentView;
    }

    private View findDecorView() {
        Activity activity = getContext();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void applyLayout(View anchor) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mWidth, mHeight);
        int screenHeight = getScreenHeight();
        int bgTop = 0;
        int bgBottom = 0;
        int vertical = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (anchor == null) {
            lp.gravity = mGravity;
            lp.leftMargin = mOffsetX;
            lp.topMargin = mOffsetY;
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            Rect rect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
            boolean below;
            if (mGravityMode == GravityMode.ALIGN_TO_ANCHOR_SIDE) {
                below = vertical != Gravity.BOTTOM;
            } else {
                below = vertical != Gravity.TOP;
            }
            if (mAutoLocate && below && mMaxHeight > 0 && rect.bottom + mMaxHeight > screenHeight && rect.top > screenHeight - rect.bottom) {
                below = false;
            } else if (mAutoLocate && !below && mMaxHeight > 0 && rect.top - mMaxHeight < 0 && screenHeight - rect.bottom > rect.top) {
                below = true;
            }
            if (below) {
                int top = mGravityMode == GravityMode.ALIGN_TO_ANCHOR_SIDE ? rect.top : rect.bottom;
                lp.gravity = Gravity.TOP | (horizontal == 0 ? Gravity.LEFT : horizontal);
                lp.topMargin = top + mOffsetY;
                if (mBackgroundAlignEnable) {
                    bgTop = top;
                }
            } else {
                int bottom = mGravityMode == GravityMode.ALIGN_TO_ANCHOR_SIDE ? rect.bottom : rect.top;
                lp.gravity = Gravity.BOTTOM | (horizontal == 0 ? Gravity.LEFT : horizontal);
                lp.bottomMargin = screenHeight - bottom - mOffsetY;
                if (mBackgroundAlignEnable) {
                    bgBottom = screenHeight - bottom;
                }
            }
            lp.leftMargin = (horizontal == 0 ? rect.left : 0) + mOffsetX;
        }
        mContentHolder.setLayoutParams(lp);
        mRootView.setBackgroundColor(Color.TRANSPARENT);
        mRootView.setBackground(new InsetColorDrawable(mBackgroundColor, bgTop, bgBottom));
    }

    private void afterShow() {
        if (mAutoShowInputView != null) {
            final View view = mAutoShowInputView;
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.requestFocus();
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        } else {
            mRootView.requestFocus();
        }
    }

    // ---------------------------------------------------------------- helpers

    public int getScreenWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findViewById(int viewId) {
        return mContentView != null ? (T) mContentView.findViewById(viewId) : null;
    }

    public boolean isDoubleRequest() {
        return DoubleClickUtils.isMuitClick();
    }

    /**
     * The activity the popup shows in (the context's, else the one in front).
     */
    protected Activity getContext() {
        Activity activity = findActivity(mContext);
        return activity != null ? activity : BasePopupSupporterManager.getInstance().getTopActivity();
    }

    protected final Drawable findDrawable(int drawId) {
        return drawId <= 0 ? null : ContextCompat.getDrawable(mContext, drawId);
    }

    @ColorInt
    protected final int findColor(@ColorRes int id) {
        return id <= 0 ? Color.TRANSPARENT : ContextCompat.getColor(mContext, id);
    }

    protected final String findString(int id) {
        return id <= 0 ? null : mContext.getResources().getString(id);
    }

    protected final int findDimension(int dimension) {
        return dimension <= 0 ? 0 : mContext.getResources().getDimensionPixelSize(dimension);
    }

    protected void show(CharSequence desc) {
        com.framework.lib.util.T.show(mContext, desc);
    }

    protected void show(int id) {
        show(findString(id));
    }

    protected abstract void createLoadingDialog(boolean cancelable, CharSequence message);

    protected void createLoadingDialog(boolean cancelable, int msgId) {
        createLoadingDialog(cancelable, findString(msgId));
    }

    protected abstract void setLoadingDialogCanelable(boolean canelable);

    protected abstract void setLoadingDialogMessage(CharSequence message);

    protected void setLoadingDialogMessage(int msg) {
        setLoadingDialogMessage(findString(msg));
    }

    protected void showLoadingDialog() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (isLoadingDialogShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected boolean isLoadingDialogShowing() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    /**
     * Holds the content and caps its height at setMaxHeight's value.
     */
    private class MaxHeightLayout extends FrameLayout {
        MaxHeightLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (mMaxHeight > 0) {
                int size = MeasureSpec.getSize(heightMeasureSpec);
                int mode = MeasureSpec.getMode(heightMeasureSpec);
                if (mode == MeasureSpec.UNSPECIFIED || size > mMaxHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight,
                            mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The dim colour, left clear over the given top and bottom bands.
     */
    private static class InsetColorDrawable extends ColorDrawable {
        private final int mTop;
        private final int mBottom;

        InsetColorDrawable(int color, int top, int bottom) {
            super(color);
            mTop = top;
            mBottom = bottom;
        }

        @Override
        public void draw(android.graphics.Canvas canvas) {
            Rect b = getBounds();
            canvas.save();
            canvas.clipRect(b.left, b.top + mTop, b.right, b.bottom - mBottom);
            super.draw(canvas);
            canvas.restore();
        }
    }
}
