/*
 * Shows the prompt to create a pattern lock before the pattern screen opens. The create button
 * starts LockActivity with mode 2 and passes on the force flag from the arguments. The cancel
 * label is hidden when forced; tapping it records the skip, opens MainActivity as a login entry
 * and closes the host. Opening the view resets the stored count of failed pattern attempts, and
 * destroying the view marks the pattern lock as skipped.
 */
package com.branoro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.branoro.activity.LockActivity;
import com.branoro.activity.MainActivity;
import com.branoro.bean.SettingBean;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.type.MainFromType;
import com.branoro.utils.LockBean;
import com.solrorix.dc.R;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 设置图案锁的提示界面。
 */

public class PatternLockTipFragment extends BaseFragment {
    public static PatternLockTipFragment newInstance() {
        return new PatternLockTipFragment();
    }

    @BindView(R.id.lock_tip_create)
    Button createBtn;
    @BindView(R.id.cancel)
    TextView cancelTV;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_pattern_lock_tip, container, false);
        ButterKnife.bind(this, layout);
        // Missing arguments, or no "force" key, count as not forced; the flag also controls
        // whether cancel is shown.
        final boolean forceSetting = getArguments() != null && getArguments().getBoolean("force", false);
        // Throttled to one tap per second, so a double tap starts LockActivity only once.
        RxView.clicks(createBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        LockActivity
                                .intent(getContext())
                                .mode(2)
                                .force(forceSetting)
                                .start();
                    }
                });
        RxView.clicks(cancelTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        SettingBean.getInstance().setSkipLockPattern(true);
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from", MainFromType.LOGIN);
                        startActivity(intent);
                        // onBackPressed here finishes the host activity, so this tap both starts
                        // MainActivity and closes the current screen.
                        onBackPressed();
                    }
                });
        cancelTV.setVisibility(forceSetting ? View.GONE : View.VISIBLE);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LockBean.getInstance(getContext()).resetPatternFailedTimes();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs whenever the view is torn down, so leaving this screen sets the skip flag even
        // without a tap on cancel.
        SettingBean.getInstance().setSkipLockPattern(true);
    }

    @Override
    public boolean onBackPressed() {
        // Always finishes the host and returns true, so the back press is consumed here and never
        // reaches the base class.
        getActivity().finish();
        return true;
    }
}
