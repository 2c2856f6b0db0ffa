/*
 * Shows a gesture-pattern lock that either verifies a stored gesture or sets or changes one, with
 * optional fingerprint unlock and a face-auth launch button. The constructor inflates the layout,
 * picks a starting step from whether a gesture is already stored, and shows or hides views by
 * mode. popup() then shows the view full-screen while pinning the host activity's orientation.
 * SPGestureWidget reports each finished pattern to OnGestureCode, which moves mStep forward.
 * Success, failure and cancel pass through onVerified, onClick and dismissPopup and end in one
 * OnGestureClose result. The static _popupInstance tracks the lock currently on screen, and
 * dismissPopup clears it and restores the saved orientation.
 */
package com.garvira.sportal.sdk.gesture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garvira.PLog;
import com.garvira.comm.app.SPAppLifecycleHandler;
import com.garvira.comm.app.SPOEM;
import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.utils.SPFingerprintCallback;
import com.garvira.comm.utils.SPFingerprintUtil;
import com.garvira.comm.utils.SPViewUtil;
import com.garvira.comm.view.SPPopup;
import com.garvira.sportal.secid.uniq.SPUniqueIDProtection;

public class SPGestureHolder implements SPGestureWidget.GPCallback, SPFingerprintCallback, View.OnClickListener {
    /**
     * Steps of the input state machine held in mStep: VERIFY and OLD both check the stored
     * gesture, while NEW_FIRST and NEW_SECOND capture a new gesture and then confirm it.
     */
    private static final int STEP_INPUT_VERIFY = 0;
    private static final int STEP_INPUT_OLD = 1;
    private static final int STEP_INPUT_NEW_FIRST = 2;
    private static final int STEP_INPUT_NEW_SECOND = 3;

    /**
     * Values handed to OnGestureClose; RESULT_SWITCH comes only from a click on mBackExView, and
     * RESULT_FAIL only from onVerified once mFailTimes runs out.
     */
    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_SUCC = 1;
    public static final int RESULT_FAIL = 2;
    public static final int RESULT_SWITCH = 3;

    public interface OnSPGestureCallback {
        void OnGestureClose(int result);
    }

    /**
     * True for unlock mode, in which popup() shows the lock; false for set or change mode, in
     * which popup() returns without showing anything.
     */
    private boolean mIsVerify;
    private int mStep;
    private String mFirstPassw;
    /**
     * Verification attempts left before RESULT_FAIL is sent; only failed gesture entries in verify
     * mode decrement it.
     */
    private int mFailTimes;
    private OnSPGestureCallback mListener;
    private boolean mCancelable;
    private long mReqID;

    private View mRootView;
    private View mGPLayer;
    private View mFPIcon;
    private View mFPConfigBtn;
    private View mFaceSwitchBtn;
    private ImageView mBackView;
    private TextView mBackExView;
    private TextView mHintText;
    private Toast mToast;
    private SPGestureWidget mGPWidget;
    private Activity mActivity;
    private int mOrientation;
    private PopupWindow mPopup;
    private AlertDialog mDialog;
    /**
     * The holder most recently shown by popup(); dismissPopup sets it back to null, so isPopuping
     * reports whether any lock is currently up.
     */
    private static SPGestureHolder _popupInstance;

    /**
     * Convenience form that builds a non-cancelable holder with request id 0.
     */
    public static SPGestureHolder build(Context context, boolean isVerify, OnSPGestureCallback listener) {
        return new SPGestureHolder(context, isVerify, false, 0, listener);
    }

    public static SPGestureHolder build(Context context, boolean isVerify, boolean cancelable, long reqID, OnSPGestureCallback listener) {
        return new SPGestureHolder(context, isVerify, cancelable, reqID, listener);
    }

    /**
     * Dismisses the current lock without telling its listener anything.
     */
    public static void clearPopup() {
        if (_popupInstance != null)
            _popupInstance.dismissPopup();
    }

    public static boolean isPopuping() {
        return _popupInstance != null;
    }

    /**
     * Builds a fresh verify-mode holder and shows it if a lock is already up or force is set;
     * popup() dismisses the old one first, and the old listener is not called.
     */
    public static void replacePopup(Activity activity, boolean force, OnSPGestureCallback listener) {
        if (_popupInstance != null || force) {
            SPGestureHolder uiHolder = build(activity, true, listener);
            uiHolder.popup(activity);
        }
    }

    private SPGestureHolder(Context context, boolean isVerify, boolean cancelable, long reqID, OnSPGestureCallback listener) {
        mOrientation = -2;//unknown
        mPopup = null;
        mDialog = null;

        // The top activity is preferred over the passed context, so views are inflated against the
        // activity on screen when one is known.
        Context activity = SPAppLifecycleHandler.topActivity;
        if (activity == null)
            activity = context;

        mListener = listener;
        mIsVerify = isVerify;
        // No stored gesture always starts at NEW_FIRST, even in verify mode. A stored gesture
        // starts at VERIFY in verify mode or at OLD in change mode, so a change must pass the old
        // gesture first.
        mStep = SPGestureData.hasPassword(activity) ? (mIsVerify ? STEP_INPUT_VERIFY : STEP_INPUT_OLD) : STEP_INPUT_NEW_FIRST;
        mFirstPassw = "";
        // Starts at 0xffff, and each failed verification takes off one, so RESULT_FAIL needs that
        // many failed gesture entries in one holder.
        mFailTimes = 0xffff;
        mReqID = reqID;
        mCancelable = cancelable;

        mRootView = SPResourseKit.inflateByName(activity, "sportal_gesture");
        mGPLayer = SPResourseKit.findViewByName(mRootView, "sportal_guesture_gplayer");
        mFPIcon = SPResourseKit.findViewByName(mGPLayer, "sportal_fp_icon");
        mFPConfigBtn = SPResourseKit.findViewByName(mGPLayer, "sportal_fp_config");
        mFaceSwitchBtn = SPResourseKit.findViewByName(mGPLayer, "face_auth");
        View titlebar = SPResourseKit.findViewByName(mGPLayer, "sportal_guesture_title_bar");
        TextView titleText = (TextView) SPResourseKit.findViewByNameEx(titlebar, "sportal_guesture_title_text");
        mBackView = (ImageView) SPResourseKit.findViewByNameEx(titlebar, "sportal_guesture_btn_back");
        mBackExView = (TextView) SPResourseKit.findViewByNameEx(mRootView, "sportal_guesture_btn_backex");
        mBackView.setOnClickListener(this);
        mBackExView.setOnClickListener(this);
        // Hidden by default; only the verify branch below can show it.
        mFaceSwitchBtn.setVisibility(View.GONE);
        mFaceSwitchBtn.setOnClickListener(this);

        if (!mIsVerify) {
            titlebar.setVisibility(View.VISIBLE);
            titleText.setText("设置手势");
            mBackView.setEnabled(true);
            mFPIcon.setVisibility(View.GONE);
            mFPConfigBtn.setVisibility(View.GONE);
            View box = (View) SPResourseKit.findViewByName(mGPLayer, "sportal_guesture_box");
            if (SPViewUtil.isLandscape(activity)) {
                box.setPadding(4, 4, 4, 4);
            } else {
                Point ssize = SPViewUtil.screenSize(activity);
                // Centers a square gesture area in the height left over. For example, with a
                // 1080x1920 screen, a 72 px status bar and 96 dp = 288 px at density 3, each side
                // gets (1920-1080-72-288)/2 = 240 px.
                int padding = (ssize.y - ssize.x - SPViewUtil.getStatusBarHeight(activity) - (int) SPViewUtil.dp2px(activity, 96)) / 2;
                box.setPadding(0, padding, 0, padding);
            }
        } else {
            // A cancelable lock shows a close icon and the extra back text. A non-cancelable one
            // hides and disables both, so no click can dismiss it.
            if (cancelable) {
                titlebar.setVisibility(View.VISIBLE);
                titleText.setText("");
                titlebar.setBackgroundDrawable(null);
                mBackView.setEnabled(true);
                mBackView.setImageDrawable(SPResourseKit.getDrawable(activity, "sportal_ic_gesture_close"));
                mBackExView.setVisibility(View.VISIBLE);
                mBackExView.setEnabled(true);
            } else {
                mBackView.setEnabled(false);
                titlebar.setVisibility(View.GONE);
                mBackExView.setVisibility(View.GONE);
                mBackExView.setEnabled(false);
            }
            if (!SPGestureData.hasFaceAuth(activity)) {
                mFaceSwitchBtn.setVisibility(View.GONE);
            } else {
                mFaceSwitchBtn.setVisibility(View.VISIBLE);
            }
            // No stored gesture shows no fingerprint UI. Usable fingerprint shows the icon.
            // Hardware that is present but not usable shows a button that opens settings. No
            // hardware shows nothing.
            if (!SPGestureData.hasPassword(activity)) {
                mFPIcon.setVisibility(View.GONE);
                mFPConfigBtn.setVisibility(View.GONE);
            } else if (fpIsAvailable(activity)) {
                mFPIcon.setVisibility(View.VISIBLE);
                mFPConfigBtn.setVisibility(View.GONE);
            } else {
                mFPIcon.setVisibility(View.GONE);
                if (fpIsHardwareDetected(activity)) {
                    mFPConfigBtn.setVisibility(View.VISIBLE);
                    mFPConfigBtn.setOnClickListener(this);
                } else {
                    mFPConfigBtn.setVisibility(View.GONE);
                }
            }
            // Under this OEM check, the verify step turns mBackExView into a full-width help line
            // near the bottom with its click listener removed, so it cannot send RESULT_SWITCH;
            // other steps hide it.
            if (SPOEM.isOEM_ProcGuangxi()) {
                if (mStep == STEP_INPUT_VERIFY) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBackExView.getLayoutParams();
                    lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
                    lp.setMargins(0, 0, 0, (int) SPViewUtil.dp2px(activity, 48));
                    lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    mBackExView.setLayoutParams(lp);
                    mBackExView.setOnClickListener(null);
                    mBackExView.setVisibility(View.VISIBLE);
                    mBackExView.setTextColor(Color.BLACK);
                    mBackExView.setText("忘记密码，请联系管理员重置（内线0000）");
                } else {
                    mBackExView.setVisibility(View.GONE);
                }
            }
        }

        mToast = null;
        // The widget reports every completed pattern back to OnGestureCode on this holder.
        mGPWidget = new SPGestureWidget(activity, this);
        ViewGroup container = (ViewGroup) SPResourseKit.findViewByName(mGPLayer, "sportal_guesture_container");
        mGPWidget.setParentViewGroup(container);
        mHintText = (TextView) SPResourseKit.findViewByName(mGPLayer, "sportal_guesture_hint");
        updateHintText();
    }

    public View rootView() {
        return mRootView;
    }

    @SuppressLint("InlinedApi")
    public void popup(Activity activity) {
        // Set and change mode are not popped up; such holders are shown through rootView()
        // instead.
        if(!mIsVerify)
            return;

        // The previous lock is dismissed before this one is recorded, so its orientation is
        // restored and _popupInstance ends up pointing here.
        clearPopup();
        _popupInstance = this;

        if (SPAppLifecycleHandler.topActivity != null)
            Log.e("TAG", SPAppLifecycleHandler.topActivity.getLocalClassName());
        mActivity = SPAppLifecycleHandler.topActivity;
        if (null == mActivity)
            mActivity = activity;
        // Saved so dismissPopup can put it back; -2 marks that nothing has been saved.
        mOrientation = mActivity.getRequestedOrientation();

        // SCREEN_ORIENTATION_LOCKED exists only from API 18, so older versions pin the current
        // orientation as plain landscape or portrait.
        if(Build.VERSION.SDK_INT < 18) {
            mActivity.setRequestedOrientation(SPViewUtil.isLandscape(mActivity) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        final Window window = mActivity.getWindow();
        final Point ssize = SPViewUtil.screenSize(mActivity);
        final Rect statusRect = new Rect(0, 0, 0, 0);
        // The status-bar offset comes from the top of the visible frame only when the window is
        // not full-screen; in full-screen it stays 0 and the lock covers the full height.
        if((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            window.getDecorView().getWindowVisibleDisplayFrame(statusRect);
        }
        ssize.y -= statusRect.top;

        int padding = 0;
        // Portrait example at density 3: with 1080x1848 after the status bar and the config button
        // hidden, 48 dp = 144 px gives (1848-1080-144)/2 = 312, and the result is never below 24
        // dp = 72 px. Landscape uses a fixed 12 dp.
        if(ssize.y > ssize.x) {
            padding = 48;
            if(mFPConfigBtn.getVisibility() != View.GONE)
                padding += 40;
            padding = (ssize.y - ssize.x - (int) SPViewUtil.dp2px(mActivity, padding)) / 2;
            padding = Math.max(padding, (int) SPViewUtil.dp2px(mActivity, 24));
        }else{
            padding = (int) SPViewUtil.dp2px(mActivity, 12);
        }
        View titlebar = SPResourseKit.findViewByName(mGPLayer, "sportal_guesture_title_bar");
        // When the title bar shows, the top gap comes from its bottom margin (padding minus its
        // height, floored at 0), so the gesture layer is padded only at the bottom.
        if(mIsVerify && titlebar != null && titlebar.getVisibility() == View.VISIBLE) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titlebar.getLayoutParams();
            lp.bottomMargin = Math.max(0, padding - lp.height);
            titlebar.setLayoutParams(lp);

            mGPLayer.setPadding(0, 0, 0, padding);
        }else{
            mGPLayer.setPadding(0, padding, 0, padding);
        }

        try {
            fpRequestPermission(mActivity);
            // Fingerprint scanning starts only when a gesture is stored and fingerprint is usable;
            // results come back through onFPAuthSucceeded and onFPAuthFailed.
            if(SPGestureData.hasPassword(mActivity) && fpIsAvailable(mActivity))
                fpAuthenticate(mActivity, this);

            // Below API 23 the PopupWindow is created in a task posted to the decor view. The
            // outer try does not cover that later run, so its own catch sends failures to
            // popupFailed.
            if(Build.VERSION.SDK_INT < 23) {
                final View token = window.getDecorView();
                token.post(new Runnable() {
                    @Override
                    public void run() {
                        mPopup = new PopupWindow(mRootView, ssize.x, ssize.y, true);
                        try {
                            mPopup.showAtLocation(token, Gravity.START | Gravity.TOP, 0, statusRect.top);
                        }catch(Exception e2) {
                            popupFailed(e2);
                        }
                    }
                });
            }else{
                // From API 23 a non-cancelable dialog with a full-screen theme is used. It ignores
                // back and outside touches, so it can be closed only by the lock's own outcomes.
                AlertDialog.Builder builder = new AlertDialog.Builder(mGPLayer.getContext(), SPPopup.themeFS());
                builder.setView(mRootView);
                builder.setCancelable(false);
                mDialog = builder.create();
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(mDialog.getWindow().getAttributes());
                lp.gravity = Gravity.CENTER;
                lp.width = ssize.x;
                lp.height = ssize.y;
                // The size copied into lp is applied to the dialog window after show(), together
                // with a white background.
                mDialog.show();
                mDialog.getWindow().setAttributes(lp);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }
        }catch(Exception e1) {
            popupFailed(e1);
        }
    }

    /** The lock could not be shown: it is taken down and the caller hears a cancel. */
    private void popupFailed(Exception e) {
        // dismissPopup restores the orientation and clears _popupInstance before the listener
        // hears RESULT_CANCEL.
        PLog.v(e);
        dismissPopup();
        try{
            mListener.OnGestureClose(RESULT_CANCEL);
        }catch(Exception ex) {
        }
    }

    /**
     * The fingerprint wrappers catch any Throwable, Errors included, so a failing fingerprint call
     * becomes false or a no-op instead of breaking the lock.
     */
    private static boolean fpIsAvailable(Context context) {
        boolean available = false;
        try{
            available = SPFingerprintUtil.isAvailable(context);
        }catch(Throwable e) {
        }
        return available;
    }

    private static boolean fpIsHardwareDetected(Context context) {
        boolean available = false;
        try{
            available = SPFingerprintUtil.isHardwareDetected(context);
        }catch(Throwable e) {
        }
        return available;
    }

    private static void fpAuthenticate(Context context, SPFingerprintCallback callback) {
        try{
            SPFingerprintUtil.authenticate(context, callback);
        }catch(Throwable e) {
        }
    }

    private static void fpRequestPermission(Activity activity) {
        try{
            SPFingerprintUtil.requestPermission(activity);
        }catch(Throwable e) {
        }
    }

    private static void fpCancel() {
        try{
            SPFingerprintUtil.cancel();
        }catch(Throwable e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Both back controls dismiss first, then report: the icon sends RESULT_CANCEL and the
        // extra text sends RESULT_SWITCH.
        if(view == mBackView || view == mBackExView) {
            dismissPopup();
            try{
                mListener.OnGestureClose(view == mBackView ? RESULT_CANCEL : RESULT_SWITCH);
            }catch(Exception e) {
            }
        }else if(view == mFaceSwitchBtn) {
            // Starts face authentication through an intent action carrying the stored face id,
            // then closes this lock with RESULT_CANCEL 500 ms later.
            Intent intent = new Intent("action.start.face.auth");
            intent.putExtra("is_register", false);
            intent.putExtra("face_id", SPGestureData.getFaceId(view.getContext(),false));
            Context context = view.getContext();
            context.startActivity(intent);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissPopup();
                    mListener.OnGestureClose(RESULT_CANCEL);
                }
            }, 500);
        }else if(view == mFPConfigBtn) {
            try{
                // Tries the fingerprint settings action first and falls back to the general
                // settings screen if that fails to start.
                view.getContext().startActivity(new Intent("android.settings.fingerprint_settings"));
            }catch(Exception e) {
                try{
                    view.getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
                }catch(Exception e2) {
                }
            }
        }
    }

    private void updateHintText() {
        // Steps are checked before the mode, so entering a new gesture overrides the verify hint.
        // VERIFY mentions fingerprint only while it is usable, and any other step in change mode
        // asks for the old gesture.
        if(mStep == STEP_INPUT_NEW_SECOND) {
            mHintText.setText("再次设置新手势");
        }else if(mStep == STEP_INPUT_NEW_FIRST) {
            mHintText.setText("设置新手势");
        }else if(mIsVerify) {
            if(fpIsAvailable(mHintText.getContext()))
                mHintText.setText("手势或指纹解锁");
            else
                mHintText.setText("手势解锁");
        }else{
            mHintText.setText("输入旧手势");
        }
    }

    @Override
    public void OnGestureCode(final String codes, final SPGestureWidget widget) {
        if(mStep == STEP_INPUT_NEW_SECOND) {
			//第二次输入新手势
            if(codes.equals(mFirstPassw)) {
                widget.clearWithState(3, 200, new Runnable() {
                    @Override
                    public void run() {
                        SPGestureData.setPassword(mRootView.getContext(), mFirstPassw);
                        toastMsg("设置手势成功");
                        if(onVerified(true) == false){
                            if(mListener != null){
                                try{
                                    mListener.OnGestureClose(RESULT_SUCC);
                                }catch(Exception e2) {
                                }
                            } else if(mRootView.getContext() instanceof Activity){
                                ((Activity)mRootView.getContext()).onBackPressed();
                            }
                        }
                    }
                });
            }else{
                // A mismatch starts over at the first entry; mFirstPassw is replaced on the next
                // accepted first entry.
                mStep = STEP_INPUT_NEW_FIRST;
                toastMsg("两次手势不匹配");
                widget.clearWithState(2, 500, null);
            }
        }else if(mStep == STEP_INPUT_NEW_FIRST) {
            //第一次输入新手势
            if(codes.length() > 3) {
                mFirstPassw = codes;
                mStep = STEP_INPUT_NEW_SECOND;
                widget.clearWithState(3, 200, null);
            }else{
                toastMsg("手势至少需要4个点");
                widget.clearWithState(2, 500, null);
            }
        }else{
		    //校验已有手势
			if(SPGestureData.validatePassword(this.mRootView.getContext(), codes)) {
                // In change mode a correct old gesture moves on to entering a new one; in verify
                // mode onVerified closes the lock.
                if(!mIsVerify)
                    mStep = STEP_INPUT_NEW_FIRST;
                widget.clearWithState(3, 200, new Runnable() {
                    @Override
                    public void run() {
                        onVerified(true);
                    }
                });
            }else{
                if(mIsVerify) {
                    // For a cancelable lock, when onProtectResult returns true the wrong entry is
                    // handled like a tap on the close icon (RESULT_CANCEL). The early return skips
                    // the hint update.
                    if(mCancelable && SPUniqueIDProtection.onProtectResult(mReqID, 1, 3)) {
                        onClick(mBackView);
                        return;
                    }
                }
                toastMsg("手势验证失败");
                widget.clearWithState(2, 500, new Runnable() {
                    @Override
                    public void run() {
                        onVerified(false);
                    }
                });
            }
        }
		
        // Runs after every branch except the early return, so the hint matches the step just set.
        updateHintText();
    }

    @Override
    public void onFPAuthFailed(CharSequence errmsg) {
        // Fingerprint failures only show a toast and do not count against mFailTimes.
        if(mIsVerify) {
            toastMsg("指纹验证失败");
        }
    }

    @Override
    public void onFPAuthSucceeded() {
        // A fingerprint match counts only in verify mode with a stored gesture; scanning is
        // cancelled before the lock closes.
        if(mIsVerify && SPGestureData.hasPassword(mRootView.getContext())) {
            try{
                fpCancel();
            }catch(Throwable e) {
            }
            onVerified(true);
        }
    }

    /**
     * Returns mIsVerify so callers know whether closing was handled here; in set or change mode
     * nothing happens and false comes back.
     */
    private boolean onVerified(boolean isOk) {
        if(mIsVerify) {
            if(isOk) {
                // Resets the stored last-unlock time to 0 on success.
                SPGestureData.setLastTime(0);
                dismissPopup();
                if(mListener != null) {
                    // An empty message cancels any toast still showing, such as an earlier failure
                    // notice.
                    toastMsg("");
                    try{
                        mListener.OnGestureClose(RESULT_SUCC);
                    }catch(Exception e) {
                    }
                }
            }else{
                // Failure only decrements the counter; the lock stays up until the counter drops
                // below 1.
                --mFailTimes;
                if(mFailTimes < 1) {
                    dismissPopup();
                    try{
                        mListener.OnGestureClose(RESULT_FAIL);
                    }catch(Exception e) {
                    }
                }
            }
        }
        return mIsVerify;
    }

    private void dismissPopup() {
        // Stops fingerprint scanning and dismisses the popup or, if none, the dialog. It then
        // restores the saved orientation and clears the static instance. mPopup and mDialog are
        // not reset, so a later call dismisses them again.
        fpCancel();
        if(mPopup != null) {
            try{
                mPopup.dismiss();
            }catch(Exception e) {
                PLog.v(e);
            }
        }else if(mDialog != null) {
            try{
                mDialog.dismiss();
            }catch(Exception e) {
                PLog.v(e);
            }
        }

        // -2 means popup() never saved an orientation, so nothing is restored.
        if(mActivity != null && mOrientation != -2)
            mActivity.setRequestedOrientation(mOrientation);
        mActivity = null;
        mOrientation = -2;
        _popupInstance = null;
    }

    private void toastMsg(String msg)
    {
        // One Toast is created lazily and reused, so a new message replaces the text of the one
        // showing instead of stacking.
        if(mToast == null) {
			mToast = Toast.makeText(mRootView.getContext(), "", Toast.LENGTH_SHORT);
        }
		if(TextUtils.isEmpty(msg)) {
            mToast.cancel();
        }else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }
    }
}
