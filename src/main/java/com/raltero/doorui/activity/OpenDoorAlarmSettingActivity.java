/*
 * Lets the user turn the door-open voice prompt on or off and choose one of four voices for it.
 * onCreate gets a PreferencesManager from SegiDoorSystemManager, then runs initViews, initEvents
 * and initData in that order, because the later two use views that initViews looks up. Tapping the
 * switch flips the on/off flag, saves it at once, and shows or hides the voice list. Tapping a
 * voice row highlights that row, plays a sample, and saves the matching type constant. update
 * highlights a row from either a saved type constant or the view id of a tapped row.
 */
package com.raltero.doorui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltero.doorui.R;
import com.raltero.doorui.utils.DoorVoicePlayer;
import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.interfaces.PreferencesManager;

public class OpenDoorAlarmSettingActivity extends Activity implements View.OnClickListener {

    /**
     * Both settings are read from and written to this store, so the screen always starts from what
     * was last saved.
     */
    PreferencesManager preferencesManager;


    /**
     * These values are saved through setOpenDoorSound and passed to DoorVoicePlayer. update also
     * compares them with view ids, so rows restored from preferences get the same highlight as
     * rows the user taps.
     */
    public static final int ALARM_TYPE_FEMALE = 1;
    public static final int ALARM_TYPE_MALE = 2;
    public static final int ALARM_TYPE_GIRL = 3;
    public static final int ALARM_TYPE_BOY = 4;


    private View mAlarmContainer;

    private Button mBack;

    private ImageView mSetting;

    /**
     * The true value is only a starting default; initData replaces it with the saved flag before
     * the user can touch the switch.
     */
    private boolean isOpen = true; // 是否开启声音提示


    private TextView mFemaleVoiceTx;

    private TextView mMaleVoiceTx;

    private TextView mGirlVoiceTx;

    private TextView mBoyVoiceTx;


    private ImageView mFemaleCheckImg;

    private ImageView mMaleCheckImg;

    private ImageView mGirlCheckImg;

    private ImageView mBoyCheckImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before initData, which reads the saved flag and voice type from this
        // manager.
        preferencesManager = SegiDoorSystemManager.getPreferencesManager();

        initViews();
        initEvents();
        initData();
    }

    protected void initViews() {
        setContentView(R.layout.doorlib_open_door_alarm_act);
        mBack = (Button) findViewById(R.id.LButton);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.set_open_door_alarm);
        mSetting = (ImageView) findViewById(R.id.setting_switch_status_iv);
        mAlarmContainer = findViewById(R.id.alarm_container);

        mFemaleVoiceTx = (TextView) findViewById(R.id.tx_female_voice);
        mMaleVoiceTx = (TextView) findViewById(R.id.tx_male_voice);
        mGirlVoiceTx = (TextView) findViewById(R.id.tx_girl_voice);
        mBoyVoiceTx = (TextView) findViewById(R.id.tx_boy_voice);

        mFemaleCheckImg = (ImageView) findViewById(R.id.img_check_mark1);
        mMaleCheckImg = (ImageView) findViewById(R.id.img_check_mark2);
        mGirlCheckImg = (ImageView) findViewById(R.id.img_check_mark3);
        mBoyCheckImg = (ImageView) findViewById(R.id.img_check_mark4);


    }

    protected void initEvents() {
        mBack.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        findViewById(R.id.female_voice_container).setOnClickListener(this);
        findViewById(R.id.male_voice_container).setOnClickListener(this);
        findViewById(R.id.girl_voice_container).setOnClickListener(this);
        findViewById(R.id.boy_voice_container).setOnClickListener(this);
    }

    protected void initData() {
        // The container visibility and the switch drawable are both derived from this single flag,
        // and onClick repeats the same mapping after a toggle.
        isOpen = preferencesManager.isVoiceOpen();
        int soundType = preferencesManager.getOpenDoorSound();
        mAlarmContainer.setVisibility(isOpen? View.VISIBLE: View.GONE);
        if(isOpen) {
            mSetting.setBackgroundResource(R.drawable.btn_handle_open);
        }else {
            mSetting.setBackgroundResource(R.drawable.btn_handle_close);
        }

        // The saved type, not a view id, is passed here; for example, a saved 3 makes only the
        // girl row theme-coloured with its check mark visible.
        update(soundType);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.LButton) {
            finish();
        } else if (id == R.id.setting_switch_status_iv) {
            // The new state is saved before the views are updated, so leaving the screen right
            // after a tap still keeps the choice.
            isOpen = !isOpen;
            preferencesManager.setVoiceOpen(isOpen);
            mAlarmContainer.setVisibility(isOpen? View.VISIBLE: View.GONE);
            if(isOpen) {
                mSetting.setBackgroundResource(R.drawable.btn_handle_open);
            }else {
                mSetting.setBackgroundResource(R.drawable.btn_handle_close);
            }
        } else if (id == R.id.female_voice_container) {
            // The row's view id is passed instead of the type constant; update accepts either one.
            // The order is: highlight, play the sample, then save the type.
            update(id);
            DoorVoicePlayer.playOpenDoorSucVoice(this, ALARM_TYPE_FEMALE);
            preferencesManager.setOpenDoorSound(ALARM_TYPE_FEMALE);
        } else if (id == R.id.male_voice_container) {
            update(id);
            DoorVoicePlayer.playOpenDoorSucVoice(this, ALARM_TYPE_MALE);
            preferencesManager.setOpenDoorSound(ALARM_TYPE_MALE);
        } else if (id == R.id.girl_voice_container) {
            update(id);
            DoorVoicePlayer.playOpenDoorSucVoice(this, ALARM_TYPE_GIRL);
            preferencesManager.setOpenDoorSound(ALARM_TYPE_GIRL);
        } else if (id == R.id.boy_voice_container) {
            update(id);
            DoorVoicePlayer.playOpenDoorSucVoice(this, ALARM_TYPE_BOY);
            preferencesManager.setOpenDoorSound(ALARM_TYPE_BOY);
        }
    }


    public void update(int currentSelectedId) {
        // A value of 0 only highlights the female row and shows its check mark; the other rows
        // keep whatever colour and visibility they already have.
        if (currentSelectedId == 0) {
            mFemaleVoiceTx.setTextColor(getResources().getColor(R.color.theme_color));
            mFemaleCheckImg.setVisibility(View.VISIBLE);
        } else {
            // Each row is highlighted if the argument matches either its container view id or its
            // type constant. Every non-matching row is set to gray1 and its check mark hidden, so
            // exactly one row stays marked when the argument matches one row.
            mFemaleVoiceTx.setTextColor(currentSelectedId == R.id.female_voice_container || currentSelectedId == ALARM_TYPE_FEMALE ?
                    getResources().getColor(R.color.theme_color) :
                    getResources().getColor(R.color.gray1));
            mMaleVoiceTx.setTextColor(currentSelectedId == R.id.male_voice_container || currentSelectedId == ALARM_TYPE_MALE ?
                    getResources().getColor(R.color.theme_color) :
                    getResources().getColor(R.color.gray1));
            mGirlVoiceTx.setTextColor(currentSelectedId == R.id.girl_voice_container || currentSelectedId == ALARM_TYPE_GIRL ?
                    getResources().getColor(R.color.theme_color) :
                    getResources().getColor(R.color.gray1));
            mBoyVoiceTx.setTextColor(currentSelectedId == R.id.boy_voice_container || currentSelectedId == ALARM_TYPE_BOY ?
                    getResources().getColor(R.color.theme_color) :
                    getResources().getColor(R.color.gray1));
            mFemaleCheckImg.setVisibility(currentSelectedId == R.id.female_voice_container || currentSelectedId == ALARM_TYPE_FEMALE ?
                    View.VISIBLE :
                    View.GONE);
            mMaleCheckImg.setVisibility(currentSelectedId == R.id.male_voice_container || currentSelectedId == ALARM_TYPE_MALE ?
                    View.VISIBLE :
                    View.GONE);
            mGirlCheckImg.setVisibility(currentSelectedId == R.id.girl_voice_container || currentSelectedId == ALARM_TYPE_GIRL ?
                    View.VISIBLE :
                    View.GONE);
            mBoyCheckImg.setVisibility(currentSelectedId == R.id.boy_voice_container || currentSelectedId == ALARM_TYPE_BOY ?
                    View.VISIBLE :
                    View.GONE);
        }
    }
}
