package com.branoro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.LoginBean;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.FingerprintHelper;
import com.branoro.utils.LockBean;
import com.solrorix.dc.R;

/**
 * The lock screen when only the fingerprint unlocks the app (LockActivity): the user's head, a
 * fingerprint check started at once and again by tapping the fingerprint mark, and a way to log in
 * as someone else. A recognized finger finishes the host with RESULT_OK and "unlock" true.
 */
public class FingerprintFragment extends BaseFragment {

    @BindView(R.id.iv_unlock_head)
    ImageView headIV;
    @BindView(R.id.iv_finger_logo)
    AppCompatImageView fingerLogoIV;
    @BindView(R.id.tv_finger_unlock_tips)
    TextView tipsTV;
    @BindView(R.id.tv_other_login)
    TextView otherIV;

    public static FingerprintFragment newInstance() {
        return new FingerprintFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_fingerprint_unlock, container, false);
        ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GlideUtil.createContactHead(headIV, LoginBean.getLastUid());
        fingerLogoIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authFingerprint();
            }
        });
        otherIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockBean.getInstance(getContext()).clickOtherLogin(getActivity());
            }
        });
        authFingerprint();
    }

    private void authFingerprint() {
        FingerprintDialogFragment.newInstance().listener(new FingerprintDialogFragment.IdentifyListener() {
            @Override
            public void onSuccess() {
                FingerprintHelper.open();
                unlock();
            }

            @Override
            public void onFailed() {
                tipsTV.setText(R.string.fingerprint_failed);
            }
        }).show(getActivity());
    }

    private void unlock() {
        LockBean.getInstance(getContext()).resetPatternFailedTimes();
        Intent data = new Intent();
        data.putExtra("unlock", true);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /** The lock stays until the finger is recognized: back does nothing. */
    @Override
    public boolean onBackPressed() {
        return true;
    }
}
