/*
 * Runs the two-step pattern entry for setting a pattern lock and decides where the user goes
 * afterwards. The mode passed to newInstance is read in onCreate and steers the cancel label, what
 * happens after a successful entry, and the exit path. onViewCreated configures the input view and
 * subscribes to its pattern events. The first valid pattern is held in dots and drawn on the
 * preview view, and a second matching pattern is saved through LockBean. After saving, SET mode
 * may offer fingerprint setup via showSuccessDialog, and finishPage or skip close the host
 * activity.
 */
package com.branoro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.andrognito.rxpatternlockview.RxPatternLockView;
import com.andrognito.rxpatternlockview.events.PatternLockCompoundEvent;
import com.jakewharton.rxbinding2.view.RxView;
import com.branoro.activity.LockActivity;
import com.branoro.activity.MainActivity;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.type.MainFromType;
import com.branoro.utils.FingerprintHelper;
import com.branoro.utils.LockBean;
import com.branoro.utils.SizeUtils;
import com.solrorix.dc.R;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 设置图案锁界面。
 */

public class PatternLockFragment extends BaseFragment {
    private static final String KEY_SET = "set";
    /**
     * Read from the arguments in onCreate and compared against LockActivity.SETTING and
     * LockActivity.SET to pick the cancel handling and the exit path.
     */
    private int mode;
    /**
     * First accepted pattern, or null while waiting for it. Non-null means the next finished
     * pattern is the confirmation; a mismatch sets it back to null after 200 ms, so entry restarts
     * from the first step.
     */
    private List<PatternLockView.Dot> dots;
    /**
     * Set only once the user accepts fingerprint setup; from then on onBackPressed consumes back
     * presses.
     */
    private FingerprintDialogFragment fingerprintDialogFragment;

    /**
     * Only the mode goes into the arguments; the "force" flag read in onViewCreated counts as
     * false when the key is absent.
     */
    public static PatternLockFragment newInstance(int mode) {
        PatternLockFragment fragment = new PatternLockFragment();
        Bundle args = new Bundle();
        // onCreate reads the mode back under "mode"
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Assigned by ButterKnife.bind in onCreateView through PatternLockFragment_ViewBinding, which
     * is why these fields are package-private rather than private.
     */
    @BindView(R.id.pattern_pre)
    PatternLockView mPatternPreView;
    @BindView(R.id.patter_lock_view)
    PatternLockView mPatternLockView;
    @BindView(R.id.cancel)
    TextView mCancelTV;
    @BindView(R.id.patter_lock_view_msg)
    TextView mMsgTV;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments were set, as newInstance does; without them getArguments() returns
        // null and this line throws a NullPointerException.
        mode = getArguments().getInt("mode");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_pattern_lock, container, false);
        // Binding must happen here, before onViewCreated, which reads the bound views straight
        // away.
        ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final boolean forceSetting = getArguments() != null && getArguments().getBoolean("force", false);
        // When forced, cancel shows loading instead of leaving. Otherwise only the SETTING and SET modes wire
        // cancel; in any other mode the label keeps its layout text and taps do nothing.
        if (forceSetting) {
            mCancelTV.setText(R.string.p_start_cancel_login);
            // throttleFirst lets only the first tap in each one-second window through, so a quick
            // double tap triggers the action once.
            RxView.clicks(mCancelTV)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .compose(this.<Object>bindToLifecycle())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            showLoading();
                        }
                    });
        } else if (mode == LockActivity.SETTING || mode == LockActivity.SET) {
            mCancelTV.setText(R.string.cancel);
            RxView.clicks(mCancelTV)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .compose(this.<Object>bindToLifecycle())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            skip();
                        }
                    });
        }

        // A count of 3 gives a three-by-three grid of dots; stealth mode is off, so the drawn path
        // stays visible while the user draws.
        mPatternLockView.setDotCount(3);
        mPatternLockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(getContext(), R.dimen.pattern_lock_dot_selected_size));
        mPatternLockView.setPathWidth((int) ResourceUtils.getDimensionInPx(getContext(), R.dimen.pattern_lock_path_width));
        mPatternLockView.setAspectRatioEnabled(true);
        mPatternLockView.setAspectRatio(2);
        mPatternLockView.setViewMode(0);
        mPatternLockView.setDotAnimationDuration(150);
        mPatternLockView.setPathEndAnimationDuration(100);
        mPatternLockView.setInStealthMode(false);
        mPatternLockView.setTactileFeedbackEnabled(true);
        mPatternLockView.setInputEnabled(true);

        RxPatternLockView.patternChanges(mPatternLockView)
                .subscribe(new Consumer<PatternLockCompoundEvent>() {
                    @Override
                    public void accept(PatternLockCompoundEvent event) throws Exception {
                        // Type 1 events only redraw the preview, and only before a first pattern
                        // is stored, so on the first step the preview follows the input view.
                        if (event.getEventType() == 1) {
                            if (dots == null) {
                                mPatternPreView.setPattern(0, event.getPattern());
                            }
                        } else if (event.getEventType() == 2) {
                            // Type 2 events that carry a null or empty pattern are ignored and
                            // leave the state unchanged.
                            if (event.getPattern() == null || event.getPattern().isEmpty()) {
                                return;
                            }
                            if (dots == null) {
                                // At least three dots are required. A 2-dot pattern shows the
                                // set_3 message and is dropped, while a 4-dot pattern is stored,
                                // copied to the preview, and the user is asked to draw it again;
                                // either way the input view is cleared for the next attempt.
                                if (event.getPattern().size() > 2) {
                                    dots = event.getPattern();
                                    mPatternPreView.setPattern(0, dots);
                                    showPatternMsg(R.string.p_start_pattern_lock_set_again, true);
                                } else {
                                    showPatternMsg(R.string.p_start_pattern_lock_set_3, false);
                                }
                                mPatternLockView.clearPattern();
                            } else {
                                // Both patterns are turned into strings against the same view, so
                                // the comparison is by dot sequence: the same four dots drawn in
                                // the same order match, but the same dots drawn in another order
                                // do not.
                                String current = PatternLockUtils.patternToString(mPatternLockView, event.getPattern());
                                String pre = PatternLockUtils.patternToString(mPatternLockView, dots);
                                if (TextUtils.equals(current, pre)) {
                                    // On a match the pattern is saved before any navigation, so it
                                    // is kept whichever way the page is then left.
                                    mPatternLockView.setViewMode(0);
                                    LockBean.getInstance(getContext()).openPatternLock(event.getPattern());
                                    if (mode == LockActivity.SET) {
                                        // Only SET mode offers fingerprint setup, after a 200 ms
                                        // delay. Other modes close at once.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showSuccessDialog();
                                            }
                                        }, 200);
                                    } else {
                                        finishPage();
                                    }
                                } else {
                                    // On a mismatch the error message and view mode 2 appear at
                                    // once, and the reset waits 200 ms so the failed attempt stays
                                    // visible briefly before both views and dots are cleared.
                                    showPatternMsg(R.string.p_start_pattern_lock_set_failed, false);
                                    mPatternLockView.setViewMode(2);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dots = null;
                                            mPatternPreView.clearPattern();
                                            mPatternLockView.clearPattern();
                                        }
                                    }, 200);

                                }
                            }
                        }
                    }
                });
    }

    /**
     * SETTING mode closes the activity. SET mode asks first: confirming opens MainActivity in a new task
     * and closes this one, while the negative button just dismisses and stays here. Other modes do
     * nothing.
     */
    private void skip() {
        if (mode == LockActivity.SETTING) {
            getActivity().finish();
        } else if (mode == LockActivity.SET) {
            AlertDialog errorDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.p_start_pattern_skip_msg)
                    .setPositiveButton(R.string.p_start_pattern_skip_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            // NEW_TASK is set on this path and in finishPage, but not when the
                            // success dialog's negative button opens MainActivity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("from", MainFromType.LOGIN);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(R.string.p_start_pattern_skip_continue, null)
                    .setCancelable(false)
                    .create();
            // Both the wrapper and the dialog are non-cancelable, so the user has to pick one of
            // the two buttons.
            McDialogFragment errorFragment = McDialogFragment.newInstance(errorDialog);
            errorFragment.setCancelable(false);
            errorFragment.show(getActivity().getSupportFragmentManager());
        }
    }

    /**
     * Checks fingerprint availability first: with no hardware, or with hardware but no enrolled
     * fingerprint, the page closes through finishPage at once. Otherwise, while the fragment is
     * still attached, a non-cancelable dialog offers fingerprint setup. Accepting opens
     * FingerprintDialogFragment; on success it turns fingerprint on with FingerprintHelper.open
     * before finishPage, and on failure it just calls finishPage. Declining opens MainActivity as
     * a login entry and finishes the activity.
     */
    private void showSuccessDialog() {
        FingerprintHelper.checkIdentify(getContext()).subscribe(new Consumer<FingerprintHelper.CheckResult>() {
            @Override
            public void accept(FingerprintHelper.CheckResult result) throws Exception {
                if (!result.isHardwareEnable) {
                    finishPage();
                } else if (result.isHardwareEnable && !result.isRegisteredFingerprint) {
                    finishPage();
                } else if (getActivity() != null) {
                    final AlertDialog fingerDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.p_start_pattern_success_title)
                            .setMessage(R.string.p_start_pattern_success_content)
                            .setPositiveButton(R.string.p_start_pattern_success_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Keeping this reference makes onBackPressed swallow back
                                    // presses while the fingerprint flow runs.
                                    fingerprintDialogFragment = FingerprintDialogFragment.newInstance().listener(new FingerprintDialogFragment.IdentifyListener() {
                                        @Override
                                        public void onSuccess() {
                                            FingerprintHelper.open();
                                            finishPage();
                                        }

                                        @Override
                                        public void onFailed() {
                                          finishPage();
                                        }
                                    });
                                    fingerprintDialogFragment.show(getActivity());
                                }
                            })
                            .setNegativeButton(R.string.p_start_pattern_success_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    intent.putExtra("from", MainFromType.LOGIN);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            })
                            .setCancelable(false)
                            .create();
                    // Dialog buttons exist only once the dialog is shown, so the negative button
                    // is resized in the show listener: wrap-content size with 20 dp margins on the
                    // left and right.
                    fingerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            final Button negButton = fingerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            if (negButton != null) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                int margin = SizeUtils.dp2px(getContext(), 20F);
                                params.setMargins(margin, 0, margin, 0);
                                negButton.setLayoutParams(params);
                            }
                        }
                    });
                    McDialogFragment dialogFragment = McDialogFragment.newInstance(fingerDialog);
                    dialogFragment.setCancelable(false);
                    dialogFragment.show(getActivity().getSupportFragmentManager());
                }
            }
        });
    }

    /**
     * SET mode opens MainActivity as a login entry first. Every mode then finishes the host
     * activity, which must still be attached.
     */
    private void finishPage() {
        if (mode == LockActivity.SET) {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", MainFromType.LOGIN);
            startActivity(intent);
        }
        getActivity().finish();
    }

    private void showPatternMsg(int msg, boolean good) {
        // good selects colour A06 and otherwise R06; the ask-again prompt passes true and the
        // error prompts pass false.
        mMsgTV.setText(msg);
        mMsgTV.setTextColor(ContextCompat.getColor(getContext(), good ? com.branoro.R.color.A06 : com.branoro.R.color.R06));
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press once fingerprint setup has started; before that
        // the base class decides.
        return fingerprintDialogFragment != null ? true : super.onBackPressed();
    }
}
