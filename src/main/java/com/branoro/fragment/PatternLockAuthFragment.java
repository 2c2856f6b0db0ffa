/*
 * Implements the lock screen that asks for a 3×3 pattern, or optionally a fingerprint, before
 * letting the user back in. A correct pattern or a successful fingerprint resets LockBean's
 * failure count. It then returns RESULT_OK with the "unlock" extra set to true and finishes the
 * activity. Each wrong pattern takes the remaining-attempts count from LockBean. When none are
 * left, local auth is cleared and a non-cancelable dialog leads to a LogoutEvent. The forget and
 * change-account links each open a confirmation dialog that either clears auth and logs out, or
 * hands the activity to LockBean.clickOtherLogin.
 */
package com.branoro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.andrognito.rxpatternlockview.RxPatternLockView;
import com.andrognito.rxpatternlockview.events.PatternLockCompleteEvent;
import com.jakewharton.rxbinding2.view.RxView;
import com.branoro.bean.LoginBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.utils.FingerprintHelper;
import com.branoro.utils.LockBean;
import com.solrorix.dc.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class PatternLockAuthFragment extends BaseFragment{

    /**
     * These fields are filled by PatternLockAuthFragment_ViewBinding when onCreateView calls
     * ButterKnife.bind, and are used from onViewCreated onward.
     */
    @BindView(R.id.pattern_login_image)
    AppCompatImageView headerIV;
    @BindView(R.id.pattern_login_tip)
    AppCompatTextView tipTV;

    @BindView(R.id.patter_lock_view)
    PatternLockView lockView;
    @BindView(R.id.fingerprint)
    AppCompatTextView fingerprintTV;

    @BindView(R.id.pattern_login_forget)
    AppCompatTextView forgetTV;
    @BindView(R.id.pattern_login_change)
    AppCompatTextView changeTV;

    @BindView(R.id.fingerprint_layout)
    RelativeLayout fingerprintLayout;

    public static PatternLockAuthFragment newInstance(){
        return new PatternLockAuthFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_pattern_login, container, false);
        ButterKnife.bind(this, layout);
        return layout;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lock view is configured and its completion listener attached before the click
        // handlers below are wired.
        initPatternLockView();

        // Each link takes at most one click per second, and bindToLifecycle disposes the
        // subscription at the matching lifecycle event. The header click only writes a debug log.
        RxView.clicks(headerIV)
            .throttleFirst(1, TimeUnit.SECONDS)
            .compose(bindToLifecycle())
            .subscribe(new io.reactivex.functions.Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    MLog.d("Click head");
                }
            });
        // When fingerprint unlock is enabled, a fingerprint dialog opens once as soon as the view
        // is created, and tapping the layout reopens it.
        if(SettingBean.getInstance().isLockFingerprintEnable()) {
            // 指纹解锁尝试
            RxView.clicks(fingerprintLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        authFingerprint();
                    }
                });
            // 自动检测一次
            authFingerprint();
        } else {
            // INVISIBLE keeps the layout's space, so the rest of the screen does not shift.
            fingerprintLayout.setVisibility(View.INVISIBLE);
        }

        // 忘记手势解锁
        RxView.clicks(forgetTV)
            .throttleFirst(1, TimeUnit.SECONDS)
            .compose(bindToLifecycle())
            .subscribe(new io.reactivex.functions.Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    forgotPatterLock();
                }
            });

        // 切换账号
        RxView.clicks(changeTV)
            .throttleFirst(1, TimeUnit.SECONDS)
            .compose(bindToLifecycle())
            .subscribe(new io.reactivex.functions.Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    changeAccount();
                }
            });

        // Loads the avatar for the last logged-in uid.
        GlideUtil.createContactHead(headerIV, LoginBean.getLastUid());
    }

    /**
     * The failure count is reset before finishing, so the next lock screen does not inherit
     * earlier wrong attempts. The caller receives RESULT_OK with "unlock" set to true.
     */
    private void unlock(){
            LockBean.getInstance(getContext()).resetPatternFailedTimes();
            Intent data = new Intent();
            data.putExtra("unlock", true);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
    }

    /**
     * A new dialog is built for each attempt. Success calls FingerprintHelper.open and then
     * unlocks. Failure does nothing, so the pattern stays available.
     */
    private void authFingerprint(){
        FingerprintDialogFragment fragment = FingerprintDialogFragment.newInstance();
        fragment.listener(new FingerprintDialogFragment.IdentifyListener() {
            @Override
            public void onSuccess() {
                FingerprintHelper.open();
                unlock();
            }

            @Override
            public void onFailed() {

            }
            }).show(getActivity());
    }

    private void initPatternLockView(){
        // Three dots per side gives a 3×3 grid. With stealth mode off, the drawn path stays
        // visible.
        lockView.setDotCount(3);
        lockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(getContext(), R.dimen.pattern_lock_dot_selected_size));
        lockView.setPathWidth((int) ResourceUtils.getDimensionInPx(getContext(), R.dimen.pattern_lock_path_width));
        lockView.setAspectRatioEnabled(true);
        lockView.setAspectRatio(PatternLockView.AspectRatio.ASPECT_RATIO_HEIGHT_BIAS);
        lockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        lockView.setDotAnimationDuration(150);
        lockView.setPathEndAnimationDuration(100);
        lockView.setInStealthMode(false);
        lockView.setTactileFeedbackEnabled(true);
        lockView.setInputEnabled(true);

        // Fires once the user lifts the finger after drawing a pattern.
        RxPatternLockView.patternComplete(lockView)
            .subscribe(new io.reactivex.functions.Consumer<PatternLockCompleteEvent>() {
                @Override
                public void accept(PatternLockCompleteEvent event) throws Exception {
                    List<PatternLockView.Dot> pattern = event.getPattern();
                    // Patterns of two or fewer dots are rejected with a toast and cleared without
                    // using up an attempt. For example, two dots leave the remaining count
                    // unchanged.
                    if(pattern == null || pattern.size() <= 2){
                        ToastBean.getInstance().showToast(R.string.p_start_pattern_lock_set_3);
                        lockView.clearPattern();
                        return;
                    }
                    if(LockBean.getInstance(getContext()).authPatternLock(pattern)){
                        lockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                        unlock();
                    }else{
                        tipTV.setTextColor(ContextCompat.getColor(getContext(), com.branoro.R.color.R06));

                        // 密码不匹配
                        int failedCount = LockBean.getInstance(getContext()).getAndDecreasePatternFailedTimes();
                        if(failedCount < 0){
                            // 已经归0了
                            failedCount = 0;
                        }
                        tipTV.setText(getString(R.string.p_start_pattern_login_failed, failedCount));
                        lockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                        // With attempts left, the wrong pattern stays on screen for 200 ms before
                        // being cleared. At zero it stays in WRONG mode behind the error dialog.
                        if(failedCount <= 0){
                            // 没有尝试次数了，强制登出
                            showPatternErrorDialog();
                        }else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lockView.clearPattern();
                                }
                            }, 200);
                        }
                    }
                }
            });
    }

    private void logout(){
    }

    /**
     * resetLocalAuthWithoutSkip runs before the dialog appears, so auth is already cleared even
     * before the button is pressed. The dialog cannot be cancelled, and its only button posts
     * LogoutEvent and finishes the activity.
     */
    private void showPatternErrorDialog(){
        // 清除数据
        LockBean.getInstance(getContext()).resetLocalAuthWithoutSkip();
        // 用户登出
        logout();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(com.branoro.wrap.R.string.lock_tip_pattern_error_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.tips_i_known, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EventBus.getDefault().post(new LogoutEvent());
                getActivity().finish();
            }
        });
        builder.create().show();
    }

    /**
     * Cancel just closes the dialog. OK passes the activity to LockBean.clickOtherLogin, which
     * decides what happens next. The dialog is wrapped in a non-cancelable McDialogFragment.
     */
    private void changeAccount(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.p_start_change_account_msg);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LockBean.getInstance(getContext()).clickOtherLogin(getActivity());
            }
        });

        McDialogFragment dialogFragment = McDialogFragment.newInstance(builder.create());
        dialogFragment.setCancelable(false);
        dialogFragment.show(getFragmentManager());
    }

    /**
     * On OK, resetLocalAuth (not the WithoutSkip variant used after too many failures) runs, then
     * LogoutEvent is posted and the activity finishes.
     */
    private void forgotPatterLock(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.p_start_forget_password_msg);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LockBean.getInstance(getContext()).resetLocalAuth();
                logout();
                EventBus.getDefault().post(new LogoutEvent());
                getActivity().finish();
            }
        });

        McDialogFragment dialogFragment = McDialogFragment.newInstance(builder.create());
        dialogFragment.setCancelable(false);
        dialogFragment.show(getFragmentManager());
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

}
