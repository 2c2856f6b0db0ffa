/*
 * Runs the new-message settings screen. It binds five check boxes and a content panel with
 * ButterKnife, fills them from SettingBean's cached client settings, and then writes each toggle
 * back to the SettingBean singleton. onCreate binds the views before afterViews reads them.
 * afterViews adds the shared listener only after every box has its starting state. The master
 * notification box also shows or hides the panel through enableResetView, both at start and on
 * each toggle.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.SettingBean;
import com.branoro.im.sdk.model.CacheInfo;
import com.branoro.utils.AppUtil;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;

public class SettingMessageActivity extends McBaseActivity
        implements CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.setting_message_new_sb)
    CheckBox mNewSB;
    @BindView(R.id.setting_message_show_sb) CheckBox mShowMsgSB;
    @BindView(R.id.setting_message_harass_sb) CheckBox mHarassSB;
    @BindView(R.id.setting_message_voice_sb) CheckBox mVoiceSB;
    @BindView(R.id.setting_message_vibration_sb) CheckBox mVibrationSB;
    @BindView(R.id.setting_message_notice_content_ll) View mDynamicView;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_message);
        ButterKnife.bind(this);
        afterViews();
    }
    /**
     * One listener serves all five boxes and picks the setting by view id. The plain-text and mute
     * writes run on a pool thread, and the others run directly on the calling thread.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_message_new_sb:
                SettingBean.getInstance().setMessageNotify(isChecked);
                enableResetView(isChecked);
                break;
            case R.id.setting_message_show_sb:
                // The empty stream completes at once on the AppUtil.appPool() scheduler, so
                // doOnTerminate runs the write on that pool rather than the UI thread. The compose
                // step ties the stream to the activity's destroy event.
                Observable.empty()
                        .subscribeOn(AppUtil.appPool())
                        .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                        .doOnTerminate(() -> SettingBean.getInstance().setMessagePlain(isChecked))
                        .subscribe();
                break;
            case R.id.setting_message_harass_sb:
                Observable.empty()
                        .subscribeOn(AppUtil.appPool())
                        .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                        .doOnTerminate(() -> {
                            // Checking calls the no-argument setMuteTime, while unchecking passes
                            // zero for both values.
                            if (isChecked) {
                                SettingBean.getInstance().setMuteTime();
                            } else {
                                SettingBean.getInstance().setMuteTime(0, 0);
                            }
                        })
                        .subscribe();
                break;
            case R.id.setting_message_voice_sb:
                SettingBean.getInstance().setMessageVoice(isChecked);
                break;
            case R.id.setting_message_vibration_sb:
                SettingBean.getInstance().setMessageVibrate(isChecked);
                break;
        }
    }
    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.setting_new_msg));
        getCustomActionBar().showBottomLine(true);
        CacheInfo cacheInfo = SettingBean.getInstance().getClientCache();
        if (cacheInfo != null) {
            // getPush_plain can return null, and null counts as unchecked.
            mShowMsgSB.setChecked(cacheInfo.getPush_plain() != null && cacheInfo.getPush_plain());
            mHarassSB.setChecked(cacheInfo.isSetMuteStartEndTime());
        } else {
            // With no cached client settings, both boxes start checked.
            mShowMsgSB.setChecked(true);
            mHarassSB.setChecked(true);
        }
        mVoiceSB.setChecked(SettingBean.getInstance().isMessageVoiceEnableByCacheInfo());
        mVibrationSB.setChecked(SettingBean.getInstance().isMessageVibrateEnableByCacheInfo());
        boolean isNotify = SettingBean.getInstance().isNotifyMessageEnableByCacheInfo();
        mNewSB.setChecked(isNotify);
        // The listeners are added only after all the setChecked calls above, so filling in the UI
        // does not fire onCheckedChanged and write the same values back to SettingBean.
        mNewSB.setOnCheckedChangeListener(this);
        mShowMsgSB.setOnCheckedChangeListener(this);
        mHarassSB.setOnCheckedChangeListener(this);
        mVoiceSB.setOnCheckedChangeListener(this);
        mVibrationSB.setOnCheckedChangeListener(this);
        enableResetView(isNotify);
    }
    /**
     * INVISIBLE hides the panel but keeps its layout space, so the screen does not shift when
     * notifications are turned on or off.
     */
    private void enableResetView( boolean enable) {
        if (enable) {
            mDynamicView.setVisibility(View.VISIBLE);
        } else {
            mDynamicView.setVisibility(View.INVISIBLE);
        }
    }
}
