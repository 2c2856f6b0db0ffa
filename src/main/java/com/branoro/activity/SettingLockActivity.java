/*
 * Drives the lock settings screen, where the user turns the gesture lock, fingerprint lock and
 * face lock on and off, keeping each state as flags in the SettingBean singleton. The LOCK_TYPE
 * extra picks the mode: lock-all shows the gesture and fingerprint rows, and face mode hides both
 * and shows only the face switch. Every checkbox listener funnels into switchButton. It either
 * writes the flags directly or opens confirmPassword. A correct password then leads to pattern
 * drawing in LockActivity, a fingerprint hardware check, or camera permission and live detection,
 * whose answer arrives in onActivityResult. The fields needDialog and isCurrentOperation are
 * shared by the listeners and the GestureTrainEvent subscriber and decide whether a checkbox
 * change needs confirmation.
 */
package com.branoro.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.util.ToastUtils;
import com.branoro.bean.LoginBean;
import com.branoro.bean.SettingBean;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.event.FinanceEvent;
import com.branoro.fragment.FingerprintDialogFragment;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.utils.FingerprintHelper;
import com.solrorix.dc.R;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁设置界面
 */

public class SettingLockActivity extends McBaseActivity implements View.OnClickListener {

    /**
     * Request code for the live-detection screen; onActivityResult handles only results carrying
     * this code.
     */
    private static final int START_LIVEDETECT = 100;
    /**
     * 类型
     */
    public static final String LOCK_TYPE = "lockType";
    /**
     * Type codes passed to switchButton and confirmPassword. TYPE_LOCK_ALL and TYPE_FACE are also
     * the LOCK_TYPE extra values that afterViews branches on.
     */
    public static final int TYPE_FINGER = 1002;
    public static final int TYPE_GESTURE = 1001;
    public static final int TYPE_LOCK_ALL = 101;
    public static final int TYPE_FACE = 1003;
    public static final int TYPE_RESET_GESTURE = 1004;
    /**
     * Stays 0 when the extra is absent, and afterViews then matches neither branch.
     */
    public int activityType = 0;
    /**
     * 是否需要弹框
     */
    private boolean needDialog = true;
    /**
     * 是否是当次操作
     */
    private boolean isCurrentOperation = false;

    /**
     * ButterKnife.bind fills these fields in onCreate. They are not private because
     * SettingLockActivity_ViewBinding assigns them directly.
     */
    @BindView(R.id.setting_lock_bottom_line)
    View mLineView;
    @BindView(R.id.ll_setting_lock_reset)
    View llSettingLockReset;
    @BindView(R.id.ll_setting_lock)
    LinearLayout llSettingLock;

    @BindView(R.id.ll_setting_gesture)
    LinearLayout llSettingGesture;
    @BindView(R.id.ll_setting_fingerprint)
    LinearLayout llSettingFingerprint;

    @BindView(R.id.cb_setting_lock_switch)
    CheckBox cbSettingLockSwitch;
    @BindView(R.id.cb_fingerprint_set)
    CheckBox cbFingerprintSet;
    @BindView(R.id.cb_face_set)
    CheckBox cbFaceSet;

    @BindView(R.id.tv_protocol)
    TextView tvProtocol;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding so the ids resolve. getIntentData comes after bind
        // because afterViews touches the bound views.
        setContentView(R.layout.activity_setting_lock);
        ButterKnife.bind(this);
        getCustomActionBar().setTitle(getString(R.string.setting_lock_all));
        getIntentData();
        llSettingLock.setOnClickListener(this);
        // Only the reset row has a case in onClick; clicks on ll_setting_lock fall to its default
        // branch.
        llSettingLockReset.setOnClickListener(this);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        activityType = intent.getIntExtra(LOCK_TYPE, 0);
        afterViews(activityType);
    }

    /**
     * Each checkbox gets its initial state before its listener is attached, so restoring saved
     * state here never runs switchButton.
     */
    private void afterViews(int model){
        if (model == TYPE_LOCK_ALL) {
            llSettingGesture.setVisibility(View.VISIBLE);
            // With the gesture lock already enabled, isCurrentOperation lets a later re-check of
            // the gesture switch write the flags directly instead of asking for the password.
            if (isGestureOpened()) {
                needDialog = false;
                needDialog = true;
                isCurrentOperation = true;
            }

            if (isFingerprintOpened()) {
                cbFingerprintSet.setChecked(true);
                if (!needDialog){
                    needDialog = true;
                }
                isCurrentOperation = true;
            } else {
                cbFingerprintSet.setChecked(false);
            }

            // From here on, toggling the fingerprint switch, including programmatic setChecked
            // calls elsewhere, routes to switchButton(TYPE_FINGER, ...).
            cbFingerprintSet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switchButton(TYPE_FINGER,isChecked);
                }
            });
        }else if (model == TYPE_FACE){

            // Face mode shows neither the gesture nor the fingerprint row, so only the face switch
            // and the protocol text are active.
            llSettingGesture.setVisibility(View.GONE);
            llSettingFingerprint.setVisibility(View.GONE);

            tvProtocol.setOnClickListener(this);

            if (isFaceOpened()){
                cbFaceSet.setChecked(true);
                needDialog = true;
                isCurrentOperation = true;
            }else {
                cbFaceSet.setChecked(false);
            }

            cbFaceSet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switchButton(TYPE_FACE,isChecked);
                }
            });
        }
    }

    /**
     * Shows or hides the reset row and its divider line, then syncs the gesture switch. The
     * listener is detached around setChecked so this programmatic sync does not re-enter
     * switchButton, and a fresh listener is attached afterwards.
     */
    private void resetViewEnable(boolean enable){
        if (enable){
            mLineView.setVisibility(View.VISIBLE);
            llSettingLockReset.setVisibility(View.VISIBLE);
        }else {
            mLineView.setVisibility(View.GONE);
            llSettingLockReset.setVisibility(View.GONE);
        }
        cbSettingLockSwitch.setOnCheckedChangeListener(null);
        cbSettingLockSwitch.setChecked(enable);

        cbSettingLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchButton(TYPE_GESTURE,isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        //界面onResume时restore
        refreshFingerEnable();
        // Re-reads SettingBean on every resume, for example after returning from LockActivity, so
        // the gesture switch and reset row match the stored flag.
        resetViewEnable(isGestureOpened());
    }

    /**
     * 刷新重置指纹
     */
    private void refreshFingerEnable(){
        // The fingerprint row is shown only when all three hold: the hardware is present, at least
        // one fingerprint is enrolled, and the gesture lock is enabled. The fingerprint lock
        // therefore depends on the gesture lock.
        FingerprintHelper.checkIdentify(this).subscribe(new Consumer<FingerprintHelper.CheckResult>() {
            @Override
            public void accept(FingerprintHelper.CheckResult result) throws Exception {
                if (result.isHardwareEnable && result.isRegisteredFingerprint && isGestureOpened()){
                    llSettingFingerprint.setVisibility(View.VISIBLE);
                }else {
                    llSettingFingerprint.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 点击事件处理
     * @param type 1001 手势锁设置 ； 1002 指纹设置 ； 1003 人脸设置
     * @param isChecked 是否选中
     */
    private void switchButton(int type,boolean isChecked){
        // The checkbox has already changed state when this runs. Paths that reject the change
        // uncheck the box again, which calls this method once more with isChecked false.
        switch (type){
            case TYPE_GESTURE:
                if (isChecked) {
                    // needDialog is false only after onEvent, which sets it just before checking
                    // the switch. That one change is consumed here and the flag is reset, because
                    // onEvent does the view update itself.
                    if (!needDialog) {
                        needDialog = true;
                    } else {
                        // Example: gesture lock enabled at creation, switched off, then on again.
                        // isCurrentOperation is true, so both flags are written back without a
                        // password.
                        if (isCurrentOperation) {
                            SettingBean.getInstance().setLockPatternSet(true);
                            SettingBean.getInstance().setLockPatternEnable(true);
                            resetViewEnable(true);
                            refreshFingerEnable();
                        } else {
                            confirmPassword(TYPE_GESTURE);
                        }
                    }
                } else {
                    // Unchecking the fingerprint box fires its listener only if it was checked.
                    // switchButton(TYPE_FINGER, false) then clears the fingerprint flag as well.
                    resetViewEnable(false);
                    if (isGestureOpened()) {
                        SettingBean.getInstance().setLockPatternSet(false);
                        SettingBean.getInstance().setLockPatternEnable(false);
                    }
                    //手势锁被关闭，隐藏指纹开关
                    cbFingerprintSet.setChecked(false);
                    llSettingFingerprint.setVisibility(View.GONE);
                }
                break;
            case TYPE_FINGER:
                if (isChecked) {
                    // Nothing is written to SettingBean here. The outcome is applied in the
                    // confirmFinger dialog callbacks.
                    confirmFinger();
                } else {
                    if (isFingerprintOpened()) {
                        SettingBean.getInstance().setLockFingerprintEnable(false);
                    }
                    // If the gesture lock is not enabled, the pattern-set flag is cleared as well.
                    if (!SettingBean.getInstance().isLockPatternEnable()) {
                        SettingBean.getInstance().setLockPatternSet(false);
                    }
                }
                break;
            case TYPE_FACE:
                if (isChecked){
                    // Mirrors the gesture case. One change with needDialog false passes without a
                    // password dialog; otherwise the password is asked for before face detection
                    // starts.
                    if (!needDialog) {
                        needDialog = true;
                    } else {
                        confirmPassword(TYPE_FACE);
                    }
                }else {
                    if (isFaceOpened()){
                        SettingBean.getInstance().setLockFaceSet(false);
                        SettingBean.getInstance().setLockFaceEnable(false);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Resetting the gesture needs the gesture lock enabled and the account password.
            // Otherwise only a hint toast is shown.
            case R.id.ll_setting_lock_reset:
                if (isGestureOpened()){
                    confirmPassword(TYPE_RESET_GESTURE);
                }else {
                    ToastUtils.showShort(this, R.string.gesture_verify_try_tips);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 手势是否开启
     */
    private boolean isGestureOpened(){
        return SettingBean.getInstance().isLockPatternEnable();
    }

    /**
     * 指纹开关状态
     */
    private boolean isFingerprintOpened() {
        return SettingBean.getInstance().isLockFingerprintEnable();
    }

    /**
     * 人脸开关状态
     */
    private boolean isFaceOpened(){
        return SettingBean.getInstance().isLockFaceEnable();
    }

    /**
     * 接收重置手势后的通知
     */
    @SuppressWarnings("unused")
    @Subscribe(priority = 6, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.GestureTrainEvent event) {
        if (event != null && event.getStatus() == MdEvent.Status.Success) {
            needDialog = false;
            cbSettingLockSwitch.setChecked(true);
            resetViewEnable(true);
            isCurrentOperation = true;
        }
    }

    /**
     * 开启指纹锁操作的逻辑，打开dialog进行指纹验证
     */
    private void confirmFinger() {
        // A successful check calls setChecked(true) on an already-checked box, which fires no
        // listener. A failed check unchecks it, which runs switchButton's fingerprint-off path.
        final FingerprintDialogFragment dialogFragment = FingerprintDialogFragment.newInstance();
        dialogFragment.listener(new FingerprintDialogFragment.IdentifyListener() {
            @Override
            public void onSuccess() {
                dialogFragment.dismiss();
                cbFingerprintSet.setChecked(true);
                FingerprintHelper.open();
            }

            @Override
            public void onFailed() {
                dialogFragment.dismiss();
                FingerprintHelper.close();
                cbFingerprintSet.setChecked(false);
            }
        });
        dialogFragment.show(this);
    }

    /**
     *  弹框处理，根据type分类
     *  @param type   1001 手势锁设置；1002 指纹设置；1003 人脸设置；1004 重置手势密码
     */
    private void confirmPassword(int type) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View layout = inflater.inflate(R.layout.view_plugin_dialog, null, false);
        final EditText passwordET = (EditText) layout.findViewById(R.id.input_password);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(com.branoro.wrap.R.string.midea_plugin_auth_password);
        b.setView(layout);
        // The dialog cannot be dismissed without a button. Each button either resets the matching
        // switch or proceeds, so a checkbox is never left checked without a decision.
        b.setCancelable(false);

        // Final copy so the anonymous click listeners can read the type.
        final int lockType = type;
        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel unchecks the switch that opened the dialog. TYPE_RESET_GESTURE has no
                // switch, so nothing changes for it.
                switch (lockType){
                    case TYPE_GESTURE:
                        cbSettingLockSwitch.setChecked(false);
                        break;
                    case TYPE_FINGER:
                        cbFingerprintSet.setChecked(false);
                        break;
                    case TYPE_FACE:
                        cbFaceSet.setChecked(false);
                        break;
                    default:
                        break;
                }
            }
        });

        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A last logged-in uid is required. Without one, the attempt counts as an
                // authentication failure.
                if (!TextUtils.isEmpty(LoginBean.getLastUid())) {
                    String pwd = passwordET.getEditableText().toString().trim();
                    // The stored password is decrypted and compared with the trimmed input. The
                    // input must equal it exactly.
                    String enPwss = AlgorithmUtil.MdCipher.decryptString(MapSDK.getPassword());
                    if (!TextUtils.equals(enPwss, pwd)) {
                        ToastUtils.showShort(getApplicationContext(), com.branoro.wrap.R.string.tips_auth_fail);
                        switch (lockType){
                            case TYPE_GESTURE:
                                cbSettingLockSwitch.setChecked(false);
                                break;
                            case TYPE_FINGER:
                                cbFingerprintSet.setChecked(false);
                                break;
                            case TYPE_FACE:
                                cbFaceSet.setChecked(false);
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (lockType){
                            case TYPE_GESTURE:
                                // If a pattern is already stored, the gesture lock is re-enabled
                                // at once. Otherwise LockActivity opens in mode 3, and onEvent
                                // turns the switch on when a successful GestureTrainEvent arrives.
                                String pattern = SettingBean.getInstance().getLockPattern();
                                if (!TextUtils.isEmpty(pattern)) {
                                    SettingBean.getInstance().setLockPatternSet(true);
                                    SettingBean.getInstance().setLockPatternEnable(true);
                                    resetViewEnable(true);
                                    refreshFingerEnable();
                                    isCurrentOperation = true;
                                }else {
                                    LockActivity.intent(getApplicationContext()).mode(3).start();
                                }
                                break;
                            case TYPE_FINGER:
                                fingerprintCheck();
                                break;
                            case TYPE_FACE:
                                faceCheck();
                                break;
                            case TYPE_RESET_GESTURE:
                                LockActivity.intent(getApplicationContext()).mode(3).start();
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    ToastUtils.showShort(getApplicationContext(), com.branoro.wrap.R.string.tips_auth_fail);
                    switch (lockType){
                        case TYPE_GESTURE:
                            cbSettingLockSwitch.setChecked(false);
                            break;
                        case TYPE_FINGER:
                            cbFingerprintSet.setChecked(false);
                            break;
                        case TYPE_FACE:
                            cbFaceSet.setChecked(false);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Shown through McDialogFragment with cancel disabled, matching the builder's
        // non-cancelable setting.
        McDialogFragment dialogFragment = McDialogFragment.newInstance(b.create());
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager());
    }

    /**
     *  指纹锁是否可用检验
     */
    private void fingerprintCheck(){
        // The branches are checked in order. For example, hardware present but no enrolled
        // fingerprint shows the "not set" error and unchecks the box; no hardware shows the "not
        // supported" error.
        FingerprintHelper.checkIdentify(this).subscribe(new Consumer<FingerprintHelper.CheckResult>() {
            @Override
            public void accept(FingerprintHelper.CheckResult result) throws Exception {
                if (result.isHardwareEnable && !result.isRegisteredFingerprint) {
                    showErrorDialog(getString(R.string.fingerprint_not_set));
                    cbFingerprintSet.setChecked(false);
                } else if (!result.isHardwareEnable) {
                    //提示用户未开启指纹功能
                    showErrorDialog(getString(R.string.fingerprint_not_support));
                    cbFingerprintSet.setChecked(false);
                } else {
                    // Both checks passed, so a confirmation dialog follows. OK keeps the box
                    // checked and calls FingerprintHelper.open; Cancel unchecks it and calls
                    // FingerprintHelper.close.
                    LayoutInflater inflater = LayoutInflater.from(SettingLockActivity.this);
                    View layout = inflater.inflate(R.layout.view_lock_fingerprint_dialog, null, false);
                    AlertDialog.Builder b = new AlertDialog.Builder(SettingLockActivity.this);
                    b.setView(layout);
                    b.setCancelable(false);
                    b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cbFingerprintSet.setChecked(false);
                            FingerprintHelper.close();
                        }
                    });
                    b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cbFingerprintSet.setChecked(true);
                            FingerprintHelper.open();
                        }
                    });
                    McDialogFragment dialogFragment = McDialogFragment.newInstance(b.create());
                    dialogFragment.setCancelable(false);
                    dialogFragment.show(getSupportFragmentManager());
                }
            }
        });
    }

    private void faceCheck(){
        // Camera permission must be granted before the live-detection screen is launched. A denial
        // unchecks the face switch.
        String[] permissions = new String[]{
                Manifest.permission.CAMERA
        };
        RxPermissionsUtils.getInstance(this)
                .request(permissions).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean){
                            // The ComponentName takes the package from this activity and the class
                            // name from the string. Sound is turned off through the
                            // comprehensive_set bundle.
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("openSound", false);
                            intent.putExtra("comprehensive_set", bundle);
                            ComponentName componentName = new ComponentName(SettingLockActivity.this, "com.livedetect.LiveDetectActivity");
                            intent.setComponent(componentName);
                            startActivityForResult(intent, START_LIVEDETECT);
                            // The loading indicator stays until onActivityResult calls hideLoading
                            // for this request code.
                            showLoading();
                        }else {
                            ToastUtils.showShort(SettingLockActivity.this, R.string.permission_camera_failed);
                            cbFaceSet.setChecked(false);
                        }

                    }
                });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu comes from R.menu.setting; no item handling is shown in this class.
        getMenuInflater().inflate(R.menu.setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fallback errCode when the result JSON has no errCode key. A failure carrying this value
     * turns the face switch off without an error dialog.
     */
    public final int FACE_BACK = -1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == START_LIVEDETECT) {
            // Hidden for every result code, so the loading shown in faceCheck never stays up.
            hideLoading();
            switch (resultCode) {
                case RESULT_OK:
                    // With RESULT_OK but null data, only the loading is hidden and the switch
                    // state is left as it is.
                    if (data != null) {
                        String result = FinanceEvent.handleResult(data);
                        try {
                            // Examples: {"isSuccess":true,"imgUrl":"u"} stores "u" and turns face
                            // on. {"isSuccess":false} makes errCode -1000, so no dialog is shown
                            // and face turns off. {"isSuccess":false,"errCode":5} shows the
                            // failure dialog, then turns face off.
                            JSONObject jsonObject = new JSONObject(result);
                            boolean isSuccess = jsonObject.optBoolean("isSuccess", false);
                            int errCode = jsonObject.optInt("errCode", FACE_BACK);
                            if (isSuccess) {
                                String imgUrl = jsonObject.optString("imgUrl", "");
                                SettingBean.getInstance().setLockFace(imgUrl);
                                faceControlSwitch(true);
                            } else {
                                if (errCode!=FACE_BACK){
                                    showErrorDialog(getString(R.string.login_select_face_faile_text));
                                }
                                faceControlSwitch(false);
                            }
                        } catch (JSONException e) {
                            // A result that is not valid JSON turns face off and shows the generic
                            // error dialog.
                            e.printStackTrace();
                            faceControlSwitch(false);
                            showErrorDialog(getString(R.string.login_select_face_error_text));
                        }
                    }
                    break;
                default:
                    // Any other result code, such as the user backing out, turns face off.
                    faceControlSwitch(false);
                    break;
            }
        }
    }


    /**
     * Shows a message with a single OK button, wrapped in McDialogFragment with cancel disabled so
     * only OK closes it.
     */
    public void showErrorDialog(String msg){
        AlertDialog errorDialog = new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(false)
                .create();
        McDialogFragment errorFragment = McDialogFragment.newInstance(errorDialog);
        errorFragment.setCancelable(false);
        errorFragment.show(getSupportFragmentManager());
    }
    /**
     * Turning off calls setChecked(false), which fires switchButton(TYPE_FACE, false) if the box
     * was checked. The stored image and both face flags are then cleared. Turning on re-checks the
     * box and sets both flags.
     */
    private void faceControlSwitch(boolean isOpen){
        if (isOpen){
            cbFaceSet.setChecked(true);
            SettingBean.getInstance().setLockFaceSet(true);
            SettingBean.getInstance().setLockFaceEnable(true);
        }else {
            cbFaceSet.setChecked(false);

            SettingBean.getInstance().setLockFace("");
            SettingBean.getInstance().setLockFaceSet(false);
            SettingBean.getInstance().setLockFaceEnable(false);
        }
    }
}
