/*
 * Shows a dialog that checks fingerprint support, runs fingerprint identification, and reports the
 * outcome to an IdentifyListener. Callers chain newInstance(), listener() and show(); if no
 * listener is set, outcomes only change the tip text. The dialog view is bound in onCreateDialog
 * and the check starts in onActivityCreated. Its result is kept in checkResult so that onDetach
 * can cancel an identification that is still running.
 */
package com.branoro.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.util.ScreenUtils;
import com.branoro.common.sdk.log.MLog;
import com.branoro.utils.FingerprintHelper;
import com.solrorix.dc.R;

import io.reactivex.functions.Consumer;

/**
 * @ className: FingerprintDialogFragment
 * @ packageName: com.branoro.fragment
 * @ describe: 指纹验证
 */
public class FingerprintDialogFragment extends AppCompatDialogFragment {

    @BindView(R.id.fingerprint_text)
    TextView authTipTV;

    /**
     * Optional; every callback checks it for null before use.
     */
    private IdentifyListener listener;
    /**
     * Set once the support check delivers a result; it stays null if the check errors, and then
     * onDetach has nothing to cancel.
     */
    private FingerprintHelper.CheckResult checkResult;

    public static FingerprintDialogFragment newInstance() {
        return new FingerprintDialogFragment();
    }

    public FingerprintDialogFragment listener(IdentifyListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), FingerprintDialogFragment.class.getName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.p_start_fingerprint_auth_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);
        // The negative button reports failure to the listener, and AlertDialog's default button
        // handling then closes the dialog.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onAuthFailed();
            }
        });

        // Binding here, before the dialog is created, makes authTipTV available to the check
        // started later in onActivityCreated.
        ButterKnife.bind(this, view);

        AlertDialog dialog = builder.create();//创建AlertDialog对象
        dialog.setCanceledOnTouchOutside(false);//点击外部无法取消关闭,只能点击下方【取消】按钮
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FingerprintHelper.checkIdentify(getContext())
                .subscribe(new Consumer<FingerprintHelper.CheckResult>() {
                    @Override
                    public void accept(final FingerprintHelper.CheckResult result) throws Exception {
                        // Stored before any branch so that onDetach can reach the identify handle
                        // whichever path follows.
                        checkResult = result;
                        //没有开启指纹功能
                        if (result.isHardwareEnable && !result.isRegisteredFingerprint) {
                            //提示去开启指纹功能
                            authTipTV.setText(R.string.fingerprint_not_set);
                            // In this case identification is never started, so only the tip
                            // changes and the listener hears nothing until cancel is pressed.
                            return;
                        }
                        if (!result.isHardwareEnable) {
                            //提示设备不支持指纹
                            authTipTV.setText(R.string.fingerprint_not_support);
                            return;
                        }
                        //开始指纹识别
                        result.startIdentify(new FingerprintHelper.IdentifyResult() {
                            @Override
                            public void onSucceed() {
                                authTipTV.setText(R.string.fingerprint_succeed);
                                // Identification is stopped before the listener is notified, so no
                                // further reads follow a match.
                                result.identify.cancelIdentify();
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }

                            @Override
                            public void onNotMatch(int availableTimes) {
                                // availableTimes is written into the tip as the number of tries
                                // left.
                                authTipTV.setText(getString(R.string.fingerprint_not_match_times, availableTimes));
                            }

                            @Override
                            public void onFailed(boolean isDeviceLocked) {
                                authTipTV.setText(R.string.fingerprint_failed);
                                // After a failed read, identification is resumed so the user can
                                // try again.
                                result.identify.resumeIdentify();
                            }

                            @Override
                            public void onStartFailedByDeviceLocked() {
                                // Nothing is resumed here; the tip stays until the user cancels.
                                authTipTV.setText(R.string.fingerprint_start_failed);
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void onAuthFailed() {
        if (listener != null) {
            listener.onFailed();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels any identification still running when the fragment leaves its activity.
        if (checkResult != null && checkResult.identify != null) {
            checkResult.identify.cancelIdentify();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog is 80% of the screen width and wraps its content in height. For example,
            // a 1080-pixel-wide screen gives a width of 864 pixels.
            params.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * Caller-side callbacks: onSuccess after a match, onFailed when cancel is pressed.
     */
    public interface IdentifyListener {
        void onSuccess();

        void onFailed();
    }
}
