/*
 * Settings screen where the signed-in user can clear caches or chat data, pick the interface
 * language and font size, open the account, message, about and mail pages, and sign out. onCreate
 * binds the views and loads string resources. afterViews then fills in current values and row
 * visibility, and addListener connects each row to its click handler. Cache and message clearing
 * run on an io thread and return the new size of the cache folder to the main thread, which shows
 * it in the cache row. Both sign-out paths, the confirm dialog and a result from the about page,
 * end in LoginBean logging out and posting events so other screens drop session state.
 */
package com.branoro.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.SeckenPatternBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.SystemBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.ClearCookieEvent;
import com.branoro.events.RefreshHomeUnreadEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideApp;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.utils.ConferenceUtil;
import com.branoro.utils.FontSizeHelper;
import com.branoro.utils.MailUtil;
import com.branoro.utils.ModuleWebCacheUtil;
import com.branoro.widget.ActionSheet;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.CustomAspect;
import com.solrorix.dc.aop.MeOptionAspect;
import com.solrorix.dc.aop.ThemeAspect;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

/**
 * 设置界面
 */
public class SettingActivity extends McBaseActivity {

    /**
     * Built once in the static block below. onCreate and confirmLogout hand these to the aspects
     * as the description of the running method.
     */
    private static final JoinPoint.StaticPart ON_CREATE_PART;
    private static final JoinPoint.StaticPart CONFIRM_LOGOUT_PART;

    // join point descriptions handed to the aspects
    static {
        Factory factory = new Factory("SettingActivity.java", SettingActivity.class);
        ON_CREATE_PART = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate",
                "com.branoro.activity.SettingActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 142);
        CONFIRM_LOGOUT_PART = factory.makeSJP("method-execution", factory.makeMethodSig("2", "confirmLogout",
                "com.branoro.activity.SettingActivity", "", "", "", "void"), 683);
    }

    /**
     * Title text loaded in onCreate and used as the action bar title in afterViews. It is null
     * before onCreate.
     */
    String settings;
    /**
     * Display names from the languages array. Their order must match the index mapping in
     * setLanguage and clickLanguage: 0 English, 1 Chinese, 2 Japanese.
     */
    public String[] languages;
    @BindView(R.id.setting_language_value)
    public TextView settingLanguageValue;
    @BindView(R.id.setting_modify_password)
    public View settingModifyPassword;
    @BindView(R.id.setting_modify_password_ll)
    View settingModifyPasswordLl;
    @BindView(R.id.setting_modify_phone_num_ll)
    View settingModifyPhoneNumLl;
    @BindView(R.id.setting_share_ll)
    View settingShareLl;
    @BindView(R.id.setting_account_ll)
    public View settingAccountLayout;
    @BindView(R.id.setting_nes_msg_ll)
    public View settingNesMsgLayout;
    @BindView(R.id.setting_about_us_ll)
    View settingAboutUsLayout;
    @BindView(R.id.setting_debug_web_ll)
    View settingDebugWebLayout;
    @BindView(R.id.setting_debug_native_ll)
    View settingDebugNativeLayout;
    @BindView(R.id.setting_cache_ll)
    View settingCacheLayout;
    @BindView(R.id.setting_cache_value)
    TextView settingCacheValue;
    @BindView(R.id.setting_language_ll)
    public View settingLanguageLayout;
    @BindView(R.id.setting_logout)
    View settingLogout;
    @BindView(R.id.setting_clear_ll)
    public View settingClearLayout;
    @BindView(R.id.setting_font_size_ll)
    View settingFontSizeLayout;
    @BindView(R.id.setting_font_size_value)
    TextView settingFontSizeValue;
    @BindView(R.id.mail_config_ll)
    public View mailConfigLayout;

    @BindView(R.id.setting_phone_bind_ll)
    public View settingPhoneBindLl;
    @BindView(R.id.setting_redpack_ll)
    View settingRedPackLayout;
    @BindView(R.id.setting_redpack_cb)
    CheckBox settingRedPackCheckbox;
    /**
     * Used both as the request code for the about page and as the result code that makes
     * onActivityResult log the user out.
     */
    private static final int BIND_PRIVACY = 2;

    /**
     * Index into languages for the current language. setLanguage writes it, and the language sheet
     * compares against it and updates it.
     */
    public int indexLan;
    /**
     * All FontSize constants in declaration order. The font sheet lists titles in the same order,
     * so a tapped index maps straight back to a constant.
     */
    FontSizeHelper.FontSize[] fontSizes = FontSizeHelper.FontSize.values();

    /**
     * Fetched in afterViews from the shared instances for this context.
     */
    ModuleDao moduleDao;
    ModuleBean moduleBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A single join point is built first so that both aspects receive the same one.
        JoinPoint point = Factory.makeJP(ON_CREATE_PART, this, this, savedInstanceState);
        // With the nested finally blocks, CustomAspect runs after the body even if the body
        // throws, and ThemeAspect runs last in every case.
        try {
            try {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must run before afterViews and addListener, which use the @BindView fields; without it
        // those fields would still be null.
        ButterKnife.bind(this);
        settings = getString(R.string.settings);
        languages = getResources().getStringArray(R.array.languages);

        afterViews();
        addListener();
            } finally {
                CustomAspect.aspectOf().onSettingActivityCreate(point);
            }
        } finally {
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }

    @SuppressLint("CheckResult")
    void afterViews() {
        moduleBean = ModuleBean.getInstance(context);
        moduleDao = ModuleDao.getInstance(context);

        getCustomActionBar().setTitle(settings);
        getCustomActionBar().showBottomLine(true);
        // Relies on languages already being loaded in onCreate.
        setLanguage();

        // Only starts an asynchronous size read; the cache row text is filled in later by
        // refreshCache.
        handleCache();
        settingFontSizeValue.setText(FontSizeHelper.getCurFontSize().fontSizeTagRes);

        // 读取是否显示自动拆包开关
        boolean isVisible = false;
        // The auto-unpack switch is shown only when the last uid equals a non-empty entry of
        // auto_unpack. For example, entries {"", "u1"} with last uid "u1" make it visible, while
        // an empty entry never matches.
        String[] uidArr = context.getResources().getStringArray(R.array.auto_unpack);
        if (uidArr.length > 0) {
            for (String item : uidArr) {
                if ((!TextUtils.isEmpty(item)) && item.equals(application.getLastUid())) {
                    isVisible = true;
                    break;
                }
            }
        }
        // Reset to hidden and then overwritten by the next line with the computed visibility.
        settingRedPackLayout.setVisibility(View.GONE);
        settingRedPackLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // 读取自动拆包项
        if (!TextUtils.isEmpty(ConfigBean.getInstance().get("sys_last_login_uid"))) {
            settingRedPackCheckbox.setChecked(ConfigBean.getInstance().getBoolean("user_auto_repack"));
            settingRedPackCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is written to the config at once, with no confirm step.
                    ConfigBean.getInstance().config("user_auto_repack", isChecked);
                }
            });
        }

        // 是否显示修改密码/手机号
        settingModifyPasswordLl.setVisibility(isModifySetting() ? View.VISIBLE : View.GONE);
        // Both rows stay hidden while isModifySetting returns false.
        settingModifyPhoneNumLl.setVisibility(isModifySetting() ? View.VISIBLE : View.GONE);
        // 是否显示分享好友
        settingShareLl.setVisibility(shareFriend() ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否显示修改手机号码和登录密码的入口，默认关闭
     *
     * @return
     */
    private boolean isModifySetting() {
        // Returning false keeps the change-password and change-phone rows hidden in afterViews.
        return false;
    }

    private void clickModifyPassword(Context context) {
    }

    private void clickModifyPhoneNum(Context context) {
    }

    /**
     * 是否显示分享好友入口，默认关闭
     *
     * @return
     */
    private boolean shareFriend() {
        // The result comes from MeOptionAspect; shareFriend_aroundBody0 holds the plain body,
        // which returns false.
        return MeOptionAspect.aspectOf().shareFriend();
    }

    private static boolean shareFriend_aroundBody0(SettingActivity activity) {
        return false;
    }

    void setLanguage() {
        // Compared with the language part of the Locale constants, so the region is ignored and
        // any Chinese variant gives index 1. Every language other than Chinese or Japanese falls
        // back to English.
        String language = LocaleHelper.getLanguage(context);
        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), language)) {
            indexLan = 1;
        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), language)) {
            indexLan = 2;
        } else {
            //默认选中English
            indexLan = 0;
        }
        // Falls back to the first name if the array is shorter than the index. For example, with
        // two names and a Japanese locale, indexLan is 2 but languages[0] is shown.
        settingLanguageValue.setText(indexLan >= languages.length ? languages[0] : languages[indexLan]);
    }

    void addListener() {
        settingCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickClearCache();
            }
        });
        // This view and settingModifyPasswordLl below both lead to clickModifyPassword.
        settingModifyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickModifyPassword(SettingActivity.this);
            }
        });
        settingAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAccount();
            }
        });
        settingNesMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMessage();
            }
        });
        settingAboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAbout();
            }
        });
        // The mail row is shown and clickable only when the user has email access; otherwise it is
        // hidden and gets no listener.
        if (UserAppAccessBean.getInstance().hasEmailAccess()) {
            mailConfigLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickMailConfig();
                }
            });
            mailConfigLayout.setVisibility(View.VISIBLE);
        } else {
            mailConfigLayout.setVisibility(View.GONE);
        }
        settingLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLanguage();
            }
        });
        settingFontSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFontSize();
            }
        });
        settingLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLogout();
            }
        });
        settingClearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickClearMessage();
            }
        });

        // 修改登录密码
        settingModifyPasswordLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickModifyPassword(SettingActivity.this);
            }
        });
        // 修改手机号
        settingModifyPhoneNumLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickModifyPhoneNum(SettingActivity.this);
            }
        });

        // 分享给好友
        settingShareLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the share page in a web view without a title bar. The row is hidden while
                // shareFriend returns false.
                WebHelper.intent(view.getContext())
                        .from(From.WEB_NO_TITLE)
                        .url("https://share.example/app/#/")
                        .start();
            }
        });


    }

    void clickClearCache() {
        // Nothing is deleted until the user presses OK. The dialog is shown through
        // McDialogFragment.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.mc_setting_cache)
                .setMessage(R.string.confirm_clear_cache)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleClearCache();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        if (dialog != null) {
            McDialogFragment.newInstance(dialog)
                    .show(getSupportFragmentManager());
        }
    }

    /**
     * Same confirm flow as clickClearCache, but OK also wipes chat sessions and messages through
     * handleClearMessage.
     */
    void clickClearMessage() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.mc_setting_clear)
                .setMessage(R.string.confirm_setting_clear)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleClearMessage();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        if (dialog != null) {
            McDialogFragment.newInstance(dialog)
                    .show(getSupportFragmentManager());
        }
    }

    void clickFontSize() {
        // Titles are built in fontSizes order so that the sheet index equals the fontSizes index.
        String[] fontSizeTitle = new String[fontSizes.length];
        for (int i = 0; i < fontSizes.length; i++) {
            fontSizeTitle[i] = getString(fontSizes[i].fontSizeTagRes);
        }

        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, final int index, ActionSheet.ActionItem actionItem) {
                // index counts only the other buttons, so it indexes fontSizes directly. The
                // choice is saved, logged, and shown in the row.
                FontSizeHelper.setCurFontSize(fontSizes[index]);
                MLog.i("SETTING setFontSize:"+fontSizes[index]);
                settingFontSizeValue.setText(fontSizes[index].fontSizeTagRes);
            }
        };
        ActionSheet sheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(fontSizeTitle)
                .setOtherButtonTextColor(0xff666666)
                .setCancelableOnTouchOutside(true)
                .setListener(listener).build();
        sheet.show();
    }

    void clickAccount() {
        startActivity(new Intent(context, AccountAndSafeActivity.class));
    }

    void clickMessage() {
        startActivity(new Intent(context, SettingMessageActivity.class));
    }

    void clickAbout() {
        Intent intent = new Intent(context, SettingAboutActivity.class);
        // Started for a result so onActivityResult can close this screen or log out depending on
        // what the about page returns.
        startActivityForResult(intent, BIND_PRIVACY);
    }

    void clickMailConfig() {
        // Resetting mail needs a current user; without one only an error toast is shown.
        if (MapSDK.getCurrentUser() != null) {
            MailUtil.resetMail(this);
        } else {
            ToastBean.getInstance().showToast(R.string.mc_get_user_info_error);
        }
    }

    void clickLanguage() {

        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, final int index, ActionSheet.ActionItem actionItem) {
                // Picking the language already in use does nothing. Otherwise the locale is set on
                // the application, the row text is updated, and an event is posted so other
                // screens reload their text. An index above 2 would change indexLan and the text
                // but set no locale.
                if (indexLan != index) {
                    indexLan = index;
                    switch (indexLan) {
                        case 0:
                            LocaleHelper.setLocale(ConnectApplication.getApp(), "en");
                            break;
                        case 1:
                            LocaleHelper.setLocale(ConnectApplication.getApp(), "zh");
                            break;
                        case 2:
                            LocaleHelper.setLocale(ConnectApplication.getApp(), "ja");
                            break;
                    }
                    settingLanguageValue.setText(languages[index]);
                    EventBus.getDefault().post(new MdEvent.RefreshLanguageEvent());

                }
            }
        };
        ActionSheet sheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(languages)
                .setOtherButtonTextColor(0xff666666)
                .setCancelableOnTouchOutside(true)
                .setListener(listener).build();
        sheet.show();
    }


    void clickLogout() {
        // Only OK leads to confirmLogout; cancel just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(com.branoro.wrap.R.string.sn_dialog_title)
                .setMessage(com.branoro.wrap.R.string.logout_tips)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmLogout();
                    }
                })
                .create();
        if (dialog != null) {
            McDialogFragment.newInstance(dialog)
                    .show(getSupportFragmentManager());
        }
    }

    public void logout() {
    }

    private void YZLoginOut() {

    }

    /**
     * Goes through every running process visible to this app and kills each one whose name equals
     * killName, so several matches are all killed.
     */
    public void killProcess(String killName) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            String processName = appProcessInfo.processName;
            if (processName.equals(killName)) {
                killProcessByPid(appProcessInfo.pid);
            }
        }
    }

    private void killProcessByPid(int pid) {
        // Runs a shell kill -9 for the pid as a separate process. A non-zero exit code is logged,
        // and IO or interrupt failures are printed.
        String command = "kill -9 " + pid + "\n";
        Runtime runtime = Runtime.getRuntime();
        try {
            Process proc = runtime.exec(command);
            // Blocks the calling thread until the kill command finishes.
            final int exitValue = proc.waitFor();
            if (exitValue != 0) {
                MLog.e("exit value = " + exitValue);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            MLog.e(e);
        }
    }

    @SuppressLint("CheckResult")
    void handleClearCache() {
        // just(1) only starts the chain and its value is ignored. Deletion and the new size read
        // run on the io thread, and the main thread then clears Glide's memory cache, which Glide
        // requires on the main thread, and shows the size.
        Observable.just(1).subscribeOn(Schedulers.io())
                .map(new Function<Integer, Long>() {
                    @Override
                    public Long apply(Integer integer) throws Exception {
                        handleClearCacheP();
                        return FileUtil.getAllSize(URL.CACHE_PATH);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long fileSize) throws Exception {
                        GlideApp.get(SettingActivity.this).clearMemory();
                        refreshCache(fileSize);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Deletes the cache folder contents, the IM file cache and Glide's disk cache. It must run off
     * the main thread, because Glide forbids clearDiskCache there.
     */
    private void handleClearCacheP() {
        FileUtil.deleteFile(URL.CACHE_PATH, false);
        MIMClient.getManager(FileManager.class).clearFileCache();
        GlideApp.get(this).clearDiskCache();
    }

    @SuppressLint("CheckResult")
    void handleClearMessage() {
        // Same thread pattern as handleClearCache. On success it refreshes the main session list,
        // clears the home unread badge, shows a toast and updates the cache size.
        Observable.just(1).subscribeOn(Schedulers.io())
                .map(new Function<Integer, Long>() {
                    @Override
                    public Long apply(Integer integer) throws Exception {
                        handleClearMessageP();
                        return FileUtil.getAllSize(URL.CACHE_PATH);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long fileSize) throws Exception {

                        //通知刷新主会话列表
                        SessionChangeEvent sessionChangeEvent = new SessionChangeEvent(null);
                        // A null session with onlyMain set asks listeners to refresh the main
                        // conversation list.
                        sessionChangeEvent.setOnlyMain(true);
                        EventBus.getDefault().post(sessionChangeEvent);

                        //清除主页面的未读小红点
                        EventBus.getDefault().post(new RefreshHomeUnreadEvent(0));
                        ToastBean.getInstance().showToast(R.string.success_setting_clear);
                        refreshCache(fileSize);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void handleClearMessageP() {
        FileUtil.deleteFile(URL.CACHE_PATH, false);
        MIMClient.getManager(FileManager.class).clearFileCache();
        // A failure while deleting sessions is ignored, so messages and service account data are
        // still cleared.
        try {
            MIMClient.getManager(SessionManager.class).delete();
        } catch (Exception e) {
        }

        MessageManager messageManager = MIMClient.getManager(MessageManager.class);
        messageManager.clearAllMessage();

        //清除服务号数据
        ServiceBean.getInstance().clearData();

    }

    @SuppressLint("CheckResult")
    private void handleCache() {
        // The size is read on the io thread. bindUntilEvent drops the result if the activity is
        // destroyed first, so refreshCache never touches the views of a destroyed screen.
        Flowable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return FileUtil.getAllSize(URL.CACHE_PATH);
            }
        }).subscribeOn(Schedulers.io())
                .compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        refreshCache(aLong);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        MLog.e(throwable);
                    }
                });

    }

    void refreshCache(long fileSize) {
        // Formats the byte count into a readable size for the cache row.
        settingCacheValue.setText(FileUtil.convertFileSize(fileSize));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked. With data and result code 1 the screen closes. Without data
        // and result code BIND_PRIVACY (2) the user is logged out.
        if (data != null) {
            if (1 == resultCode) {
                finish();
            }
        } else {
            if (resultCode == BIND_PRIVACY) {
                // Same cleanup as the success path in confirmLogout, but with no lock pattern
                // check, no loading indicator and no module release.
                LoginBean.getInstance().doLogoutImmediately(new LoginBean.LogoutListener() {
                    @Override
                    public void onSuccess() {

                        EventBus.getDefault().post(new LogoutEvent());
                        EventBus.getDefault().post(new ClearCookieEvent());
                        ModuleWebCacheUtil.clearCache(SettingActivity.this);
                        Countly.sharedInstance().logout();
                        ConnectApplication.getInstance().setMailConfig(null);
                        ConferenceUtil.exitVideoConference();
                        finish();
                    }
                });
            }
        }
    }

    private void confirmLogout() {
        // Hands this activity and the join point to CustomAspect.confirmLogout inside a closure.
        // The logout steps themselves are in confirmLogout_aroundBody0.
        JoinPoint point = Factory.makeJP(CONFIRM_LOGOUT_PART, this, this);
        CustomAspect.aspectOf().confirmLogout(new SettingActivity$AjcClosure1(new Object[]{this, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * If a lock pattern is set, this opens the unlock page tagged "logout" and closes this screen
     * without logging out here.
     */
    final void confirmLogout_aroundBody0() {
        // 已设置手势密码时先跳转到解锁页
        if (SettingBean.getInstance().isLockPatternSet()) {
            SeckenPatternBean.getInstance(this).gotoUnlockPage("logout");
            finish();
            return;
        }
        // The loading indicator is shown before the asynchronous logout and hidden in onSuccess.
        showLoading();
        YZLoginOut();

        // The cookie-clear broadcast is sent before the logout request starts, not after it
        // succeeds.
        sendBroadcast(new Intent("com.drarezo.android.CLEAR_COOKIE_ACTION"));
        LoginBean.getInstance().doLogoutImmediately(new LoginBean.LogoutListener() {
            @Override
            public void onSuccess() {
                // After the server logout succeeds, this clears cookies, posts logout and cookie
                // events, ends the analytics session, drops the mail config, leaves any video
                // conference, releases module data, hides loading and closes the screen.
                SystemBean.getInstance().clearCookie(SettingActivity.this.getBaseContext());
                EventBus.getDefault().post(new LogoutEvent());
                Countly.sharedInstance().logout();
                ConnectApplication.getInstance().setMailConfig(null);
                ConferenceUtil.exitVideoConference();
                EventBus.getDefault().post(new ClearCookieEvent());
                ModuleBean.getInstance(SettingActivity.this).release();
                hideLoading();
                logout();
                finish();
            }
        });
    }
}
