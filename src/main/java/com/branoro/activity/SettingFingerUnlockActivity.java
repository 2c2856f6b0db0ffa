/*
 * Shows a lock screen with the user's saved head photo and a non-cancelable fingerprint dialog
 * that has to succeed before the user continues. onCreate binds the views, loads the photo from a
 * per-user preference file, and builds the fingerprint helper only when a pattern lock is set and
 * fingerprint lock is enabled; it then opens the dialog straight away, and tapping the tips text
 * opens it again. A match closes the activity after one second, first switching the previous main
 * screen to its app page when the caller passed "logout". The other-login link logs out and opens
 * the login screen. The remaining-attempts counter is static, so every instance shares it and it
 * outlives a finished screen.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fingerprint.fingerprintidentify.FingerprintIdentify;
import com.fingerprint.fingerprintidentify.base.BaseFingerprint;
import com.drarezo.api.HomePage;
import com.branoro.ConnectApplication;
import com.branoro.bean.LoginBean;
import com.branoro.bean.SettingBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.AppManager;
import com.branoro.fragment.HomeFragment;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.utils.ConferenceUtil;
import com.solrorix.dc.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：设置手机锁屏后，点击头像. 解锁。
 */
public class SettingFingerUnlockActivity extends McBaseActivity implements View.OnClickListener {
    /**
     * Result values for callers; clickCancel returns FLAG_CANCEL under the "lock" extra with
     * RESULT_OK.
     */
    public static final String FLAG_SUCCESS = "1";
    public static final String FLAG_ERROR = "0";
    public static final String FLAG_CANCEL = "-1";

    @BindView(R.id.tv_finger_unlock_tips)
    TextView tvFingerUnlockTips;
    @BindView(R.id.iv_unlock_head)
    ImageView ivUnlockHead;
    @BindView(R.id.tv_other_login)
    TextView tvOtherLogin;

    /** SharedPreferences which is used to store personal info */
    private final String PREF_NAME_FORMAT = "%s_personal_pref";
    /**
     * Key inside the per-user preference file whose string value initHeader loads into the head
     * image.
     */
    private final String PREF_HEAD_PHOTO = "photo"; //头像图片,链接


    FingerprintIdentify mFingerprintIdentify;
    private static final int MAX_AVAILABL_TIMES = 5;
    /**
     * Passed to startIdentify as the allowed attempts. It drops by one on each mismatch and goes
     * back to 5 on success, failure or a device-locked start, so after two mismatches a reopened
     * dialog allows 3.
     */
    private static int CURRENT_AVAILABL_TIMES = MAX_AVAILABL_TIMES;

    /**
     * These stay false when the helper is never created, which sends fingerprintAuth into its
     * not-supported branch, so startIdentify is never reached with a null helper.
     */
    private boolean isHardwareEnable = false;
    private boolean isRegisteredFingerprint = false;
    private boolean isFingerprintEnable = false;

    String whereFrom;
    boolean mFromPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before the content view is set, otherwise the
        // framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_finger_unlock);
        ButterKnife.bind(this);

        try {
            // getExtras() returns null when the intent carries no extras; the catch then leaves
            // whereFrom null, and holdTimeFinish treats null the same as empty.
            whereFrom = getIntent().getExtras().getString("from", "");
        }catch (Exception e){
            //不需要处理此异常
        }
        mFromPlugin = getIntent().getBooleanExtra("EXTRA_FROM_COMMON_PLUGING", false);
        // Plugin callers get no other-login link; their only exit is back, which returns the
        // cancel result.
        tvOtherLogin.setVisibility(mFromPlugin ? View.GONE : View.VISIBLE);
        tvOtherLogin.setOnClickListener(this);
        tvFingerUnlockTips.setOnClickListener(this);
        initHeader();
        initFingerprint();
     
       fingerprintAuth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the hardware state when the screen returns, for example after a fingerprint is
        // enrolled in system settings. The new values take effect the next time the tips text
        // reopens the dialog.
        if(SettingBean.getInstance().isLockFingerprintEnable() && mFingerprintIdentify != null){  
            isHardwareEnable = mFingerprintIdentify.isHardwareEnable();
            isRegisteredFingerprint = mFingerprintIdentify.isRegisteredFingerprint();
            isFingerprintEnable = mFingerprintIdentify.isFingerprintEnable();
        }
    }

    void initHeader() {
        // The file name comes from the current uid, e.g. uid "42" gives "42_personal_pref". With
        // no stored photo, the layout's default image stays.
        SharedPreferences pref = context.getSharedPreferences(String.format(PREF_NAME_FORMAT, MapSDK.getUid()), Context.MODE_PRIVATE);
        String photoUrl = pref.getString(PREF_HEAD_PHOTO, null);
        if (!TextUtils.isEmpty(photoUrl)) {
            GlideUtil.loadHeadFromUrl(ivUnlockHead, photoUrl);
        }
    }

    void initFingerprint() {
        // 先去判断 这里面是否设置过手势密码，或者是否开启了指纹解锁
        if (SettingBean.getInstance().isLockPatternSet() && SettingBean.getInstance().isLockFingerprintEnable()) {
            mFingerprintIdentify = new FingerprintIdentify(getApplicationContext(), new BaseFingerprint.FingerprintIdentifyExceptionListener() {
                @Override
                public void onCatchException(final Throwable exception) {
                    MLog.i("==initFingerprint==Exception：" + exception.getLocalizedMessage());
                }
            });
            isHardwareEnable = mFingerprintIdentify.isHardwareEnable();
            isRegisteredFingerprint = mFingerprintIdentify.isRegisteredFingerprint();
            isFingerprintEnable = mFingerprintIdentify.isFingerprintEnable();
        }
    }

    /**
     * Inflates the hint view, shows it in a non-cancelable fragment dialog, and picks the message
     * from the flags read earlier. Only the last branch starts identification, and its callbacks
     * update the same hint text.
     */
    void fingerprintAuth() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.view_fingerprint_auth_dialog, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mFingerprintIdentify != null) {
                    mFingerprintIdentify.cancelIdentify();
                }
            }
        });
        final TextView tvDialogFingerHints = (TextView) dialogView.findViewById(R.id.tv_dialog_finger_hints);
        McDialogFragment dialogFragment = McDialogFragment.newInstance(builder.create());
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager());
        if (dialogFragment.getShowsDialog()) {
            // Branch order matters: hardware with no enrolled finger shows "not set"; no hardware,
            // or no helper at all, shows "not supported".
            if (isHardwareEnable && !isRegisteredFingerprint) {
                tvDialogFingerHints.setText(getString(R.string.fingerprint_not_set));
            } else if (!isHardwareEnable) {
                tvDialogFingerHints.setText(getString(R.string.fingerprint_not_support));
            } else {
                //开始识别
                mFingerprintIdentify.startIdentify(CURRENT_AVAILABL_TIMES, new BaseFingerprint.FingerprintIdentifyListener() {
                    @Override
                    public void onSucceed() {
                        tvDialogFingerHints.setText(R.string.fingerprint_succeed);
                        CURRENT_AVAILABL_TIMES = MAX_AVAILABL_TIMES;
                        holdTimeFinish(whereFrom);
                    }

                    @Override
                    public void onNotMatch(int availableTimes) {
                        // Counts down locally by one; the library's availableTimes argument is not
                        // used.
                        CURRENT_AVAILABL_TIMES--;
                        tvDialogFingerHints.setText(getString(R.string.fingerprint_not_match));
                    }

                    @Override
                    public void onFailed(final boolean isDeviceLocked) {
                        CURRENT_AVAILABL_TIMES = MAX_AVAILABL_TIMES;
                        tvDialogFingerHints.setText(getString(R.string.fingerprint_failed));
                        // A failure resets the counter and restarts listening, so the user can try
                        // again without reopening the dialog.
                        mFingerprintIdentify.resumeIdentify();
                    }

                    @Override
                    public void onStartFailedByDeviceLocked() {
                        CURRENT_AVAILABL_TIMES = MAX_AVAILABL_TIMES;
                        tvDialogFingerHints.setText(R.string.fingerprint_start_failed);
                    }
                });
            }
        }
    }

    /**
     * Logs out, then starts login with clear-task flags, which clears the back stack. The
     * immediate-logout callback later broadcasts the logout, clears the mail config, leaves any
     * video conference and hides the loading view.
     */
    void clickOtherLogin(){
        LoginBean.getInstance().doLogout(null);
        LoginActivity.intent(context)
                .user(" ")
                .password(null)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .start();
        LoginBean.getInstance().doLogoutImmediately(new LoginBean.LogoutListener() {

            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new LogoutEvent());
                Countly.sharedInstance().logout();
                //设置config为空
                ConnectApplication.getInstance().setMailConfig(null);
                ConferenceUtil.exitVideoConference();
                hideLoading();
            }
        });
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        finish();
    }

    /**
     * Only the onSucceed callback calls this, so the helper is non-null. The one-second delay
     * keeps the success text visible before cancelling the sensor and finishing.
     */
    private void holdTimeFinish(String whereFrom){
        // 从注销入口进入时，让上一个主页面切换到应用页
        if (!TextUtils.isEmpty(whereFrom) && TextUtils.equals("logout", whereFrom)) {
            Activity activity = AppManager.getPreviousActivity(this);
            if (activity instanceof MainActivity) {
                HomePage homePage = ((MainActivity) activity).getHomePage();
                if (homePage instanceof HomeFragment) {
                    ((HomeFragment) homePage).showAppFragment();
                }
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mFingerprintIdentify.cancelIdentify();
                finish();
            }
        },1000);
    }

    void clickCancel() {
        // Without the plugin flag, back does nothing, so the lock screen cannot be dismissed
        // without unlocking or logging in another way.
        if (mFromPlugin) {
            Intent intent = new Intent();
            intent.putExtra("lock", FLAG_CANCEL);
            setResult(RESULT_OK, intent);
            if (mFingerprintIdentify != null) {
                mFingerprintIdentify.cancelIdentify();
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        clickCancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_other_login:
                clickOtherLogin();
                break;
            // Tapping the tips text reopens the fingerprint dialog, using the counter's current
            // value.
            case R.id.tv_finger_unlock_tips:
                fingerprintAuth();
                break;
        }
    }
}
