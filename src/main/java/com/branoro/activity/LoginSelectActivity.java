/*
 * Shows the login-choice screen: the last user's cached name and photo, a version label, a
 * language picker, and buttons for password login, login as another user, or face login. Face
 * login asks for the camera permission, launches a liveness-check activity for a result, and
 * parses its JSON reply. A successful check is sent on to LoginBean. The outcome arrives later as
 * an AuthEvent, which either opens MainActivity or shows an error dialog. The loading indicator is
 * shown when the face check starts, and is hidden by whichever of these result paths ends the
 * attempt.
 */
package com.branoro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.ConfigBean;
import com.branoro.bean.DiffBean;
import com.branoro.bean.ErrorTipBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.event.FinanceEvent;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.type.MainFromType;
import com.branoro.widget.ActionSheet;
import com.solrorix.dc.R;

import io.reactivex.functions.Consumer;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSelectActivity extends McBaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_other_login)
    TextView tvOtherLogin;
    @BindView(R.id.sv_loginSelect)
    ScrollView svLoginSelect;


    /**
     * Per-user preferences file name, filled with the last uid, so each account's cached name and
     * photo live in their own file.
     */
    private final String PREF_NAME_FORMAT = "%s_personal_pref";
    private final String PREF_HEAD_PHOTO = "photo";
    private final String PREF_CN_NAME = "cn_name";

    /**
     * Display names for the language picker; the picker's row index is compared with and stored
     * into mLanguage.
     */
    private String[] languages;
    /**
     * Current language index: 0 means English (the fallback), 1 means simplified Chinese, 2 means
     * Japanese.
     */
    public int mLanguage;
    public static final int LOGIN_REQUEST_FOR_RECOGNIZE = 101;
    private static final int START_LIVEDETECT = 100;

    /**
     * Stands in for errCode when the liveness JSON has none; a failure with this value closes
     * silently, without an error dialog.
     */
    public final int FACE_BACK = -1000;


    @BindView(R.id.tv_pwdLogin)
    public TextView tvPwdLogin;

    @BindView(R.id.tv_faceLogin)
    public TextView tvFaceLogin;

    @BindView(R.id.tv_language)
    public TextView tvLanguage;

    private boolean showGuide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        noActionBar = true;
        // noActionBar is assigned before super.onCreate runs, so it is already set during the base
        // class setup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select);
        try {
            // setStatusBarColor exists only from API 21, hence the version guard; any failure here
            // is logged and the screen still loads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(R.color.login_status_bar_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Binding must come before afterViews, which uses the @BindView fields.
        ButterKnife.bind(this);

        afterViews();
        // Runs after afterViews, so a cached head photo replaces the default logo set there.
        initHeaderName();

    }

    private void afterViews() {
        showGuide = !ConfigBean.getInstance().getBoolean("show_first_login_guide");

        // The mLanguage index is used both for the picker rows and for the setLocale switch, so
        // this array must list English, Chinese and Japanese in that order.
        languages = getResources().getStringArray(R.array.languages);
        String language = LocaleHelper.getLanguage(context);
        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), language)) {
            mLanguage = 1;
        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), language)) {
            mLanguage = 2;
        } else {
            mLanguage = 0;
        }

        tvVersion.setText(String.format("V%s", "2.5.3"));
        ivLogo.setImageResource(DiffBean.getInstance().getLoginLogo());

        tvPwdLogin.setOnClickListener(this);
        tvFaceLogin.setOnClickListener(this);
        tvLanguage.setOnClickListener(this);

        tvOtherLogin.setOnClickListener(this);
    }


    /**
     * 当用户之前有登陆后缓存数据时先加载然后刷新名字和头像
     */
    void initHeaderName(){
        String username = null;
        String image = null;
        username = application.getLastUid();
        // For last uid "abc" this opens "abc_personal_pref"; a null uid is formatted as the text
        // "null".
        SharedPreferences sharedPreferences = context.getSharedPreferences(String.format(PREF_NAME_FORMAT, username), MODE_PRIVATE);
        image = sharedPreferences.getString(PREF_HEAD_PHOTO,null);
        // Only a non-empty cached photo URL replaces the logo, and only a non-empty cached name
        // replaces the username text; otherwise the layout defaults stay.
        if(!TextUtils.isEmpty(image)) {
            GlideUtil.loadHeadFromUrl(ivLogo,image);
        }
        String cn_name = sharedPreferences.getString(PREF_CN_NAME, "");
        if(!TextUtils.isEmpty(cn_name)) {
            tvUsername.setText(cn_name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pwdLogin:
                otherLogin(true);
                break;
            case R.id.tv_faceLogin:
                faceLogin();
                break;
            case R.id.tv_other_login:
                otherLogin(false);
                break;
            case R.id.tv_language:
                clickChangeLanguage();
                break;
            default:
                break;
        }
    }

    /**
     * With true, the login screen is prefilled with the last uid; with false, a single-space
     * username is passed. The password is always null. The flags clear the existing task, so the
     * login screen becomes the new root.
     */
    public void otherLogin(boolean isCurrentUser) {
        String username = " ";
        if(isCurrentUser){
            username = application.getLastUid();
        }

        LoginActivity.intent(context)
                .user(username)
                .password(null)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .start();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);

    }

    @SuppressLint("CheckResult")
    public void faceLogin() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        // The Consumer receives a single Boolean that says whether the camera permission was
        // granted; on denial only a toast is shown.
        RxPermissionsUtils.getInstance(this).request(permissions).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {

                    // The liveness activity is addressed by class name through a ComponentName,
                    // and its options travel as one Bundle under "comprehensive_set".
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isRandomable", true);
                    bundle.putString("actions", "09");
                    bundle.putString("selectActionsNum", "1");
                    bundle.putString("singleActionDectTime", "5");
                    bundle.putBoolean("openSound", false);
                    intent.putExtra("comprehensive_set", bundle);
                    intent.setComponent(new ComponentName(context, "com.livedetect.LiveDetectActivity"));
                    startActivityForResult(intent, START_LIVEDETECT);
                    // The loading indicator stays up through the liveness check and the network
                    // login; onActivityResult or the AuthEvent handler hides it.
                    showLoading();
                } else {
                    ToastBean.getInstance().showToast(R.string.permission_camera_failed);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This override does not call super, so the base class install-result handling is not
        // reached from this activity.
        if (requestCode == START_LIVEDETECT) {
            switch (resultCode) {
                case RESULT_OK:
                    if (data != null) {
                        // FinanceEvent turns the returned Intent into a JSON string. Example:
                        // {"isSuccess":false} has no errCode, so errCode becomes -1000, loading is
                        // hidden, and no dialog appears.
                        final String result = FinanceEvent.handleResult(data);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            final boolean isSuccess = jsonObject.optBoolean("isSuccess", false);
                            final int errCode = jsonObject.optInt("errCode", FACE_BACK);
                            if (isSuccess) {
                                String imgUrl = jsonObject.optString("imgUrl", "");
                                // On success the loading indicator stays visible; the login result
                                // comes back later through onEvent(AuthEvent).
                                LoginBean.getInstance().faceLogin(application.getLastUid(), imgUrl);
                            } else {
                                hideLoading();
                                if (errCode != FACE_BACK) {
                                    showErrorDialog(getString(R.string.login_select_face_faile_text));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoading();
                            showErrorDialog(getString(R.string.login_select_face_error_text));
                        }
                    }
                    break;

                // Any result other than RESULT_OK, such as the user cancelling, just hides the
                // loading indicator.
                default:
                    hideLoading();
                    break;
            }
        }
    }

    /**
     * Sticky, so an AuthEvent posted before this activity registered is still delivered. It runs
     * on the main thread because it touches views and starts activities.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN, priority = 6)
    public void onEvent(AuthEvent authEvent) {
        switch (authEvent.getAuthType()) {
            case LOGIN_SUCCESS:
                hideLoading();
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from", MainFromType.LOGIN);
                startActivity(intent);
                finish();


                break;
            // KICKED falls through to LOGIN_FAILED, so both show the auth error message and clear
            // the application's data.
            case KICKED:

            case LOGIN_FAILED:
                hideLoading();
                showErrorDialog(ErrorTipBean.getAuthErrMsg(authEvent));
                application.clearData();

                break;

            case CONNECT_FAILED:
                hideLoading();
                // On a connection failure the IM client is disconnected before the error is
                // reported.
                MIMClient.disconnect();
                showErrorDialog(getString(R.string.mc_tip_net_connect_server_error));
                break;
            case NETWORK_ERROR:
                hideLoading();
                showErrorDialog(getString(R.string.mc_tip_net_unavailable));
                break;
            default:
                break;
        }
        MLog.d("Login#onEvent "+authEvent.getAuthType().name());
    }

    public void showErrorDialog(String msg) {
        // The dialog is wrapped in McDialogFragment, which the fragment manager then shows. The
        // dialog and the fragment are both set non-cancelable, so only the OK button dismisses the
        // message.
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.ok, null).setCancelable(false).create();
        if (dialog != null) {
            McDialogFragment mcDialogFragment = McDialogFragment.newInstance(dialog);
            mcDialogFragment.setCancelable(false);
            mcDialogFragment.show(getSupportFragmentManager());
        }
    }

    private void clickChangeLanguage() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem item) {
                // Choosing the language already in use does nothing. Otherwise the locale is saved
                // through LocaleHelper and this activity finishes.
                if (mLanguage != index) {
                    mLanguage = index;
                    switch (mLanguage) {
                        case 0:
                            LocaleHelper.setLocale(LoginSelectActivity.this, "en");
                            break;
                        case 1:
                            LocaleHelper.setLocale(LoginSelectActivity.this, "zh");
                            break;
                        case 2:
                            LocaleHelper.setLocale(LoginSelectActivity.this, "ja");
                            break;
                    }
                    finish();
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

            }
        };
        ActionSheet actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(languages)
                .setCancelableOnTouchOutside(true)
                .setListener(listener)
                .build();
        actionSheet.show();
    }

    /**
     * Any key other than back returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //此处返回true，按返回键无法退到主界面
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

}
