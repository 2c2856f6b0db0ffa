/*
 * Locks the app behind a gesture pattern, with optional fingerprint unlock, until the user proves
 * who they are or leaves for the login screen. onCreate binds the views and reads the "from"
 * extra. It then runs afterViews to wire the pattern listener, initHeader to load the avatar,
 * initFingerprint to probe the sensor and fingerprintAuth to open the fingerprint dialog. A drawn
 * pattern is hashed with MD5 and compared with the stored hash; wrong attempts count down mTime,
 * and at zero the screen either reports an error to its caller or offers a new login. When
 * launched with EXTRA_FROM_COMMON_PLUGING, it hands back a "lock" extra of "1", "0" or "-1"
 * through setResult.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fingerprint.fingerprintidentify.FingerprintIdentify;
import com.fingerprint.fingerprintidentify.base.BaseFingerprint;
import com.drarezo.api.HomePage;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.commonui.AppManager;
import com.branoro.commonui.util.MD5Util;
import com.branoro.fragment.HomeFragment;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.type.MainFromType;
import com.branoro.utils.ConferenceUtil;
import com.branoro.widget.lock.LockPatternUtils;
import com.branoro.widget.lock.LockPatternView;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.ThemeAspect;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

/**手势密码解锁界面*/
public class SettingUnlockActivity extends McBaseActivity implements View.OnClickListener{

    @BindView(R.id.iv_unlock_head)
    ImageView ivUnlockHead;

    @BindView(R.id.tv_unlock_cancel)
    TextView tvUnlockCancel;

    @BindView(R.id.tv_unlock_tips)
    TextView tvUnlockTips;

    @BindView(R.id.lock_view)
    LockPatternView mLockView;

    @BindView(R.id.tv_forget_password)
    TextView tvForgetPassword;

    @BindView(R.id.tv_other_login)
    TextView tvOtherLogin;

    @BindView(R.id.tv_finger_unlock_tips)
    TextView tvFingerUnlockTips;

    /**
     * Fingerprint attempt budget; CURRENT_AVAILABL_TIMES is set back to this value after a correct
     * pattern, a fingerprint success, a failure or a locked sensor.
     */
    private static final int MAX_AVAILABL_TIMES = 5;//最大可用次数
    /**
     * Static, so the remaining fingerprint attempts carry over between instances of this screen in
     * the same process. For example, two mismatches followed by leaving the screen leave 3, and
     * the next startIdentify is called with 3.
     */
    private static int CURRENT_AVAILABL_TIMES = MAX_AVAILABL_TIMES;//当前可用次数
    /**
     * Values of the "lock" result extra; the success and cancel paths write the same values as
     * literals.
     */
    public static final String FLAG_SUCCESS = "1";
    public static final String FLAG_ERROR = "0";
    public static final String FLAG_CANCEL = "-1";
    /**
     * True when the caller set EXTRA_FROM_COMMON_PLUGING; the screen then returns a result instead
     * of offering the forgotten-password and other-login actions.
     */
    boolean mFromPlugin;
    /**
     * Pattern attempts left on this screen; as an instance field it starts at 5 again whenever the
     * activity is created anew.
     */
    private int mTime = 5;

    /**
     * Filled with the current uid in initHeader to name a per-user preferences file;
     * PREF_HEAD_PHOTO is the key of the avatar URL inside it.
     */
    private final String PREF_NAME_FORMAT = "%s_personal_pref";
    private final String PREF_HEAD_PHOTO = "photo";
    private MainFromType from;

    /**
     * Raw "from" extra; the value "logout" makes holdTimeFinish show the app page on the previous
     * MainActivity before closing.
     */
    String whereFrom;
    /**
     * Sensor flags filled by initFingerprint and refreshed in onResume; fingerprintAuth reads the
     * first two to choose a hint or start identification.
     */
    private boolean isHardwareEnable = false;
    private boolean isRegisteredFingerprint = false;
    private boolean isFingerprintEnable = false;

    /**
     * Created only in initFingerprint, and only when a pattern is set and fingerprint lock is
     * enabled.
     */
    FingerprintIdentify mFingerprintIdentify;

    /** onCreate 的切点，供主题切面使用 */
    private static final JoinPoint.StaticPart ON_CREATE_STATIC_PART;

    static {
        // Describes the onCreate execution join point once per class, so each onCreate call can
        // build its JoinPoint for ThemeAspect.
        Factory factory = new Factory("SettingUnlockActivity.java", SettingUnlockActivity.class);
        ON_CREATE_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.SettingUnlockActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 105);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before any setup so the finally block can pass it to ThemeAspect even if setup
        // throws.
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_STATIC_PART, this, this, savedInstanceState);
        try {
            // requestFeature has to come before setContentView; the platform rejects it
            // afterwards.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            noActionBar = true;
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_setting_unlock);
            ButterKnife.bind(this);
            try {
                // getExtras() returns null for an intent without extras; the catch then leaves
                // whereFrom null.
                whereFrom = getIntent().getExtras().getString("from", "");
            }catch (Exception e){

            }

            // initFingerprint has to run before fingerprintAuth, because it creates
            // mFingerprintIdentify and sets the flags that fingerprintAuth reads.
            afterViews();
            initHeader();
            initFingerprint();
            fingerprintAuth();
        } finally {
            // 设置界面主题
            ThemeAspect.aspectOf().setActivityTheme(joinPoint);
        }
    }


    protected void afterViews() {
        mFromPlugin = getIntent().getBooleanExtra("EXTRA_FROM_COMMON_PLUGING", false);
        mLockView.setTactileFeedbackEnabled(false);
        mLockView.setOnPatternListener(new LockPatternView.OnPatternListener() {

            @Override
            public void onPatternStart() {
                // Clears the red Wrong display from the previous attempt as soon as a new stroke
                // begins.
                mLockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // Patterns shorter than 3 cells get a toast and are cleared; they do not count
                // against mTime.
                if (pattern != null && pattern.size() >= 3) {
                    String save = SettingBean.getInstance().getLockPattern();
                    // The stored value is an MD5 of the cell sequence string, so the drawn pattern
                    // is converted and hashed the same way before the comparison. An empty stored
                    // hash never matches.
                    String data = LockPatternUtils.convertToSequence(pattern);
                    if(!TextUtils.isEmpty(save) && !TextUtils.isEmpty(data) && save.equals(MD5Util.getMd5(data))) {
                        // A correct pattern also restores the shared fingerprint attempt budget.
                        CURRENT_AVAILABL_TIMES = MAX_AVAILABL_TIMES;
                        // Only plugin callers receive lock=1; a normal launch just closes.
                        if (mFromPlugin) {
                            Intent intent = new Intent();
                            intent.putExtra("lock", "1");
                            setResult(Activity.RESULT_OK, intent);
                        }
                        SettingUnlockActivity.this.finish();
                    }else {
                        SettingUnlockActivity.this.mLockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        showErrorView();
                    }
                }else {
                    ToastBean.getInstance().showToast(com.branoro.wrap.R.string.lock_set_pwd_error);
                    mLockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    clearPattern(mLockView);
                }
            }
        });
        // Plugin callers get a cancel action, while normal launches get the forgotten-password and
        // switch-account actions instead.
        tvUnlockCancel.setVisibility(mFromPlugin ? View.VISIBLE: View.GONE);
        tvForgetPassword.setVisibility(mFromPlugin ? View.GONE : View.VISIBLE);
        tvOtherLogin.setVisibility(mFromPlugin ? View.GONE: View.VISIBLE);
        tvForgetPassword.setOnClickListener(this);
        tvOtherLogin.setOnClickListener(this);
        tvUnlockCancel.setOnClickListener(this);
        tvFingerUnlockTips.setOnClickListener(this);
    }

    /**
     * Clears the pattern 500 ms later on the main thread, so the user can see the Wrong display
     * first; the subscription is registered through addDisposable.
     */
    void clearPattern(final LockPatternView view){
        addDisposable(Flowable.timer(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        view.clearPattern();
                    }
                }));
    }

    void initHeader(){
        // For example, uid 42 reads the preferences file "42_personal_pref" and its "photo" key;
        // with no stored URL the image view is left untouched.
        String path = String.format(PREF_NAME_FORMAT, MapSDK.getUid());
        SharedPreferences sp = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        String url = sp.getString(PREF_HEAD_PHOTO, null);
        if (!TextUtils.isEmpty(url)) {
            GlideUtil.loadHeadFromUrl(ivUnlockHead, url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the sensor flags on every resume, so a later tap on the fingerprint tip sees
        // enrolment changes made while the user was away.
        if (SettingBean.getInstance().isLockFingerprintEnable()) {
            isHardwareEnable = mFingerprintIdentify.isHardwareEnable();
            isRegisteredFingerprint = mFingerprintIdentify.isRegisteredFingerprint();
            isFingerprintEnable = mFingerprintIdentify.isFingerprintEnable();
        }
    }

    void initFingerprint(){
        if (SettingBean.getInstance().isLockPatternSet() && SettingBean.getInstance().isLockFingerprintEnable()) {
            // Exceptions from the fingerprint library are only logged; the flags read below decide
            // what the user sees.
            mFingerprintIdentify = new FingerprintIdentify(getApplicationContext(), new BaseFingerprint.FingerprintIdentifyExceptionListener() {
                @Override
                public void onCatchException(Throwable exception) {
                    MLog.i("==initFingerprint==Exception：" + exception.getLocalizedMessage());
                }
            });
            isHardwareEnable = mFingerprintIdentify.isHardwareEnable();
            isRegisteredFingerprint = mFingerprintIdentify.isRegisteredFingerprint();
            isFingerprintEnable = mFingerprintIdentify.isFingerprintEnable();
        }
    }

    void fingerprintAuth(){
        // Opens a non-cancelable dialog whose hint text shows the outcome, and its negative button
        // stops identification. Each tap on the fingerprint tip calls this method again and opens
        // a new dialog.
        if (SettingBean.getInstance().isLockFingerprintEnable()) {
            tvFingerUnlockTips.setVisibility(View.VISIBLE);
            View layout = LayoutInflater.from(this).inflate(R.layout.view_fingerprint_auth_dialog, null, false);
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setView(layout);
            b.setCancelable(false);
            b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mFingerprintIdentify.cancelIdentify();
                }
            });

            final TextView tvDialogFingerHints = (TextView) layout.findViewById(R.id.tv_dialog_finger_hints);

            McDialogFragment dialogFragment = McDialogFragment.newInstance(b.create());
            dialogFragment.setCancelable(false);
            dialogFragment.show(getSupportFragmentManager());

            // If a sensor is present but no finger is enrolled, the hint reads "not set"; with no
            // sensor it reads "not supported". Otherwise identification starts with the shared
            // remaining count.
            if (dialogFragment.getShowsDialog()) {
                if (isHardwareEnable && !isRegisteredFingerprint) {
                    tvDialogFingerHints.setText(getString(R.string.fingerprint_not_set));
                } else if (!isHardwareEnable) {
                    tvDialogFingerHints.setText(getString(R.string.fingerprint_not_support));
                } else {
                    mFingerprintIdentify.startIdentify(CURRENT_AVAILABL_TIMES, new BaseFingerprint.FingerprintIdentifyListener() {
                        @Override
                        public void onSucceed() {
                            tvDialogFingerHints.setText(R.string.fingerprint_succeed);
                            // Success restores the budget and closes the screen after a one-second
                            // pause, so the success hint stays visible.
                            CURRENT_AVAILABL_TIMES = MAX_AVAILABL_TIMES;
                            holdTimeFinish(whereFrom);

                        }

                        @Override
                        public void onNotMatch(int availableTimes) {
                            // Lowers the shared count rather than using the library's
                            // availableTimes, so the next startIdentify gets the smaller budget:
                            // from 5, two mismatches leave 3.
                            CURRENT_AVAILABL_TIMES--;
                            tvDialogFingerHints.setText(getString(R.string.fingerprint_not_match));
                        }

                        @Override
                        public void onFailed(boolean isDeviceLocked) {
                            tvDialogFingerHints.setText(getString(R.string.fingerprint_failed));
                            CURRENT_AVAILABL_TIMES = MAX_AVAILABL_TIMES;
                            // After a failure the budget is refilled and identification resumes,
                            // so the dialog keeps listening.
                            mFingerprintIdentify.resumeIdentify();
                        }

                        @Override
                        public void onStartFailedByDeviceLocked() {
                            tvDialogFingerHints.setText(R.string.fingerprint_start_failed);
                            //超过次数系统会锁定，不能再校验，这里可以跳转到密码
                            CURRENT_AVAILABL_TIMES = MAX_AVAILABL_TIMES;
                        }
                    });
                }
            }
        } else {
            tvFingerUnlockTips.setVisibility(View.GONE);
        }
    }

    /**
     * 等1秒后finish；从退出登录进入时先让上一个主界面显示应用页
     */
    private void holdTimeFinish(String whereFrom){
        // Acts only for the "logout" origin, and only when the previous activity is a MainActivity
        // whose home page is a HomeFragment.
        if (!TextUtils.isEmpty(whereFrom) && TextUtils.equals("logout",whereFrom)){
            Activity previousActivity = AppManager.getPreviousActivity(this);
            if (previousActivity instanceof MainActivity){
                MainActivity mainActivity = (MainActivity) previousActivity;
                HomePage homePage = mainActivity.getHomePage();
                if (homePage instanceof HomeFragment){
                    HomeFragment homeFragment = (HomeFragment) homePage;
                    homeFragment.showAppFragment();
                }
            }
        }
        try {
            // When the 1000 ms delay ends, identification is cancelled, lock=1 is set for plugin
            // callers and the activity closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFingerprintIdentify.cancelIdentify();
                    if (mFromPlugin) {
                        Intent intent = new Intent();
                        intent.putExtra("lock", "1");
                        setResult(Activity.RESULT_OK, intent);
                    }
                    finish();
                }
            }, 1000);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void showErrorView(){
        // The counter starts at 5, so the first wrong pattern shows 4 remaining; the fifth brings
        // it to 0 and takes the branch below.
        mTime--;
        if(mTime <= 0) {
            // Plugin callers have setVerifyPwdPattern(true) saved and receive lock=0 before the
            // screen closes.
            if (mFromPlugin) {
                SettingBean.getInstance().setVerifyPwdPattern(true);
                Intent intent = new Intent();
                intent.putExtra("lock", FLAG_ERROR);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(com.branoro.wrap.R.string.lock_tip_error);
                builder.setMessage(com.branoro.wrap.R.string.lock_tip_pattern_error_msg);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // With no braces, only the next line depends on this test. The pattern is
                        // marked unset only when fingerprint lock is off, pattern lock is turned
                        // off in either case, and the user is then sent to log in again.
                        if(!SettingBean.getInstance().isLockFingerprintEnable())
                        SettingBean.getInstance().setLockPatternSet(false);
                        SettingBean.getInstance().setLockPatternEnable(false);
                        clickOtherLogin();
                    }
                });
                builder.create().show();
                // Returning here skips the tip update and pattern clearing, because the dialog
                // leads away from this screen.
                return;
            }
        }
        tvUnlockTips.setTextColor(Color.RED);
        // The remaining count is put into the localized error message as a string.
        tvUnlockTips.setText(String.format(getString(com.branoro.wrap.R.string.lock_input_error_msg), "" + mTime));
        clearPattern(mLockView);
    }


    /**
     * Lets the user remove the lock by typing the account password; a match turns off pattern set,
     * pattern enable and fingerprint lock, then closes the screen.
     */
    void clickForgetPassword(){
        View layout = LayoutInflater.from(this).inflate(R.layout.view_plugin_dialog, null, false);
        final EditText passwordET = (EditText) layout.findViewById(R.id.input_password);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(com.branoro.wrap.R.string.midea_plugin_auth_password);
        b.setView(layout);
        b.setCancelable(false);
        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!TextUtils.isEmpty(MapSDK.getCurrentUser().getUid())) {
                    String pwd = passwordET.getEditableText().toString().trim();
                    // The saved password is decrypted from ConfigBean and compared with the
                    // trimmed input; no current uid, a null result or a mismatch all end in the
                    // auth-failure toast.
                    String save = AlgorithmUtil.MdCipher.decryptString(ConfigBean.getInstance().get("user_password"));
                    if (save != null && pwd.equals(save)) {
                        SettingBean.getInstance().setLockPatternSet(false);
                        SettingBean.getInstance().setLockPatternEnable(false);
                        SettingBean.getInstance().setLockFingerprintEnable(false);
                        finish();
                        return;
                    }
                }
                ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_auth_fail);
            }
        });
        McDialogFragment dialogFragment = McDialogFragment.newInstance(b.create());
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager());
    }

    void clickOtherLogin(){
        // Calls doLogout(null), starts the login screen in a new, cleared task and then calls
        // doLogoutImmediately. Its success callback posts LogoutEvent, logs out of analytics,
        // clears the mail config, leaves any video conference and hides the loading view.
        LoginBean.getInstance().doLogout(null);
        // 去登陆界面
        LoginActivity.intent(context).user(" ").password(null).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
        LoginBean.getInstance().doLogoutImmediately(new LoginBean.LogoutListener() {

            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new LogoutEvent());
                //退出移动DC的统计
                Countly.sharedInstance().logout();
                //清除会议室邮箱的信息
                ConnectApplication.getInstance().setMailConfig(null);
                ConferenceUtil.exitVideoConference();
                hideLoading();

            }
        });

        finish();
    }

    void clickCancel() {
        // Acts only for plugin callers, returning lock=-1; for a normal launch it does nothing.
        if (mFromPlugin) {
            Intent intent = new Intent();
            intent.putExtra("lock", "-1");
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through clickCancel without calling super, so on a normal launch back does not
        // dismiss the lock.
        clickCancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_forget_password:
                clickForgetPassword();
                break;
            case R.id.tv_other_login:
                clickOtherLogin();
            case R.id.tv_unlock_cancel:
                clickCancel();
                break;
            // Tapping the fingerprint tip opens the fingerprint dialog again.
            case R.id.tv_finger_unlock_tips:
                fingerprintAuth();
                break;
            default:
                break;
        }
    }

}
