/*
 * Hosts the home screen, using the fragment that getHomePage supplies, and handles app-wide
 * EventBus events for login, logout, theme and language changes, app updates, download progress
 * and archive opening. After a McLoginEvent it decides whether the local organization data can be
 * reused or ConnectService must resync it. It then checks for an app update, reloads settings,
 * refreshes home ads, prompts once about disabled notifications and asks the server for a
 * data-erase task. The update check and the download-progress handlers share isUpdateDialogShow
 * and mProgressDialog, so only one update prompt is built at a time and progress reaches the
 * dialog the user opened. Auth failures, kicks and erase tasks log the user out first, and every
 * choice except reconnect then reaches the login screen through the LogoutEvent handler.
 */
package com.branoro.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import butterknife.ButterKnife;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.drarezo.aop.AOPPoint;
import com.drarezo.aop.IShowTipsAop;
import com.drarezo.api.HomePage;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.ConnectApplication;
import com.branoro.archive.activity.FileActivity;
import com.branoro.archive.archive.ArchiveManager;
import com.branoro.archive.archive.IArchiveListener;
import com.branoro.archive.bean.FileInfo;
import com.branoro.archive.util.FileUtils;
import com.branoro.bean.CallBean;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ErrorTipBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.NotificationBean;
import com.branoro.bean.OrganizationBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.SplashAdBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.AppManager;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.event.ArchiveEvent;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.commonui.widget.RadialProgressWidget;
import com.branoro.core.impl.Organization;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.LoginEventMc;
import com.branoro.events.McLoginEvent;
import com.branoro.events.RefreshLanguageEventMc;
import com.branoro.events.RefreshThemeEventMc;
import com.branoro.fragment.AppFragment;
import com.branoro.fragment.ContactGroupFragment;
import com.branoro.fragment.FoundFragment;
import com.branoro.fragment.HomeFragment;
import com.branoro.fragment.McDialogFragment;
import com.branoro.fragment.MeFragment;
import com.branoro.fragment.MessageFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.exception.IMNotLoginException;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.DataEraseInfo;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.push.events.HuaweiConnectionFailedEvent;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.branoro.service.ConnectService;
import com.branoro.type.LoginType;
import com.branoro.type.MainFromType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.ConferenceUtil;
import com.branoro.utils.FragmentUtil;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.OvalLightShape;

// 主页MessageFragment,ContactGroupFragment,FoundFragment,MeFragment所在地
public class MainActivity extends McBaseActivity {
    /**
     * Reset to false each time showDownloadDialog builds an update prompt.
     */
    boolean checkAppUpdate = false;
    /**
     * Set when an update dialog is built and cleared when one of its buttons is pressed. While it is true, the
     * filter in checkForUpgrade drops results, so the several callers of checkForUpgrade do not
     * stack update dialogs.
     */
    boolean isUpdateDialogShow = false;
    /**
     * Radial download dialog created when the user accepts an update. It stays null until then.
     * The progress and DownloadInterruption handlers update or dismiss whichever instance was
     * created last.
     */
    private Dialog mProgressDialog;
    /**
     * Guide overlay built by prepareHighLight and shown by showHighLight. clickKnown advances or
     * removes it, so it must outlive the showHighLight call.
     */
    private HighLight mHighLight;
    public static boolean isTouchable = true;
    /**
     * Indexes are 0 message, 1 contact, 2 app, 3 found and 4 me. A true entry means that tab's
     * guide has not been shown yet. Index 2 is filled but never consumed, because the AppFragment
     * branch in showHighLight shows no guide.
     */
    private boolean[] showTips = new boolean[5];//消息、联系人、应用、发现、我 引导提示
    /**
     * Launch source read from the "from" extra. Each parseFrom call that finds the key replaces
     * it, including the call from onNewIntent.
     */
    private MainFromType from;
    private ConnectionChangeReceiver mConnectionChangeReceiver;
    /**
     * Home page set in onCreate. Back handling, update tips and guide overlays all ask it for its
     * current fragment or let it consume the back press first.
     */
    private HomePage homeFragment;

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    protected boolean isOverlay() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, because a theme has to be applied before the window content
        // is created to take effect.
        setMainTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Reads the launch intent first, so an unlock page for a locked app is requested before
        // the home fragment is attached.
        parseFrom(getIntent());
        // Paired with unregisterReceiver in onDestroy; registering anywhere else would leak or
        // double-register the connectivity receiver.
        registerReceiver();

        homeFragment = getHomePage();
        // getHomePage returns a HomePage, and it is cast to Fragment here, so an override must
        // return a Fragment subclass or this line throws ClassCastException.
        FragmentUtil.replaceFragment(getSupportFragmentManager(), (Fragment) homeFragment, R.id.main);

        //在新线程中检查是否为安装后首次启动，是则发送countly安装事件
        Observable.empty().subscribeOn(Schedulers.newThread()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                // Observable.empty completes at once, so this block runs once, on a new thread,
                // off the main thread. The flag is cleared before the install event is sent, so a
                // later launch reads false and skips it.
                if (ConfigBean.getInstance().getBoolean("sys_after_install")) {
                    ConfigBean.getInstance().config("sys_after_install", false);
                    Countly.sharedInstance().install();
                }
            }
        }).subscribe();
        AOPPoint.showInMain(this);
        // Must run before showHighLight, which consumes the flags filled here.
        initShowTips();
        initPrivacy();
    }

    protected void initPrivacy() {
    }

    private void setMainTheme() {
    }

    private void initShowTips() {
        // A stored true means the guide was already seen, so each value is negated. For example, a
        // stored "user_first_message" of true gives showTips[0] false, and the message guide is
        // skipped.
        showTips[0] = !ConfigBean.getInstance().getBoolean("user_first_message");
        showTips[1] = !ConfigBean.getInstance().getBoolean("user_first_contact");
        showTips[2] = !ConfigBean.getInstance().getBoolean("user_first_login");
        showTips[3] = !ConfigBean.getInstance().getBoolean("user_first_found");
        showTips[4] = !ConfigBean.getInstance().getBoolean("user_first_me");
    }

    /**
     * Public and non-final, so a subclass can supply a different home page. Whatever it returns
     * must also be a Fragment, because of the cast in onCreate.
     */
    public HomePage getHomePage() {
        return new HomeFragment();
    }

    private void parseFrom(Intent intent) {
        Bundle extra = intent.getExtras();
        // When the extras are null or lack "from", the field keeps its earlier value and no unlock
        // check runs.
        if (extra != null && extra.containsKey("from")) {
            from = (MainFromType) extra.getSerializable("from");
            if (from != null) {

                MLog.i("MainActivity from: %s", from.name());
            }
            // Only splash and guide launches ask for the unlock page. The restart in
            // goToMainActivity passes MAIN, so a theme or language change does not prompt for the
            // pattern again.
            if ((from == MainFromType.SPLASH || from == MainFromType.GUIDE)
                    && SettingBean.getInstance().isLockPatternSet()) {
                patternBean.gotoUnlockPage();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears pending notifications each time the home screen comes to the front.
        NotificationBean.getInstance().cancel();
        ConnectionChangeReceiver.Observer.getInstance().attach(this);
        // The restart rule depends on the login mode. IM mode restarts when the IM client reports
        // it is not logged in, and MAM mode restarts when the application says no one is logged
        // in.
        if (LoginBean.loginType == LoginType.IM) {
            //判断IMSDK是否已初始化
            try {
                // Throws IMNotLoginException when the IM client is not logged in; the catch turns
                // that into a restart with the last stored user id.
                MIMClient.onResume();
            } catch (IMNotLoginException e) {
                MLog.e(e);
                LoginBean.getInstance().doRestart(getLastUserId());
            }
        } else if (LoginBean.loginType == LoginType.MAM) {
            // 在MAM模式下后台进程被杀死后,重新拉起应用没有登录时,直接跳转登录页面
            if (!ConnectApplication.getInstance().isLogin())
                LoginBean.getInstance().doRestart(getLastUserId());
        }

    }

    private String getLastUserId() {
        // Last logged-in user id, read from config. The restart paths and the reconnect button
        // reuse it.
        return ConfigBean.getInstance().get("sys_last_login_uid");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes registerReceiver from onCreate, so the receiver and its observer do not outlive
        // the activity.
        unregisterReceiver();
        Organization.getInstance(getApplicationContext()).redirect();
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so the new MainActivity
        // rebuilds all screens with the new theme or language.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from", MainFromType.MAIN);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshThemeEventMc event) {
        // A theme change is applied by recreating the whole task through goToMainActivity.
        goToMainActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshLanguageEventMc event) {
        goToMainActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEventMc event) {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // For the back key, the event is always reported as consumed and super.onKeyUp is skipped.
        // The superclass key-up handling for back therefore never runs from this path.
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If the home page does not handle back, the task goes to the background instead of
            // finishing, and the app is marked locked.
            if (homeFragment == null || !homeFragment.onBackPressed()) {
                moveTaskToBack(true);
                application.setLock(true);
            }
        } else {
            consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        // The home page gets the first chance; otherwise a pending fragment back-stack entry is
        // popped, and the activity's default back runs only when the stack is empty.
        if (homeFragment == null || !homeFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @SuppressWarnings("all")
    public void showLoginFailedDialog(final AuthEvent authEvent) {
        showLoading(false);

        // The dialog is built only after logout succeeds, so the user picks reconnect or cancel
        // from a logged-out state.
        LoginBean.getInstance().doLogout(new LoginBean.LogoutListener() {
            @Override
            public void onSuccess() {
                AOPPoint.loginOut();
                MainActivity.this.hideLoading();
                String msg = ErrorTipBean.getAuthErrMsg(authEvent);
                Dialog fDialog = new AlertDialog.Builder(MainActivity.this)
                        .setMessage(msg)
                        .setPositiveButton(R.string.reconnect, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reconnect logs in again with the last stored user id instead of
                                // sending the user to the login screen.
                                LoginBean.getInstance().doLoginDelay(getLastUserId());
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears application data, then calls the LogoutEvent handler
                                // directly. Passing null is fine because that handler never reads
                                // its argument.
                                ConnectApplication.getInstance().clearData();
                                onEvent((LogoutEvent) null);
                            }
                        })
                        .setCancelable(false)
                        .create();
                // Wrapped in a non-cancelable McDialogFragment, so the user can only leave through
                // one of the two buttons.
                if (fDialog != null) {
                    McDialogFragment failDialogFragment = McDialogFragment.newInstance(fDialog);
                    failDialogFragment.setCancelable(false);
                    failDialogFragment.show(getSupportFragmentManager());
                }
            }
        });
    }

    //错误码为27016时登出并提示
    public void showLoginFailedDialog(final LoginEvent loginEvent) {
        // Only error code 27016 triggers a logout and toast; any other code leaves this method
        // without effect.
        if (loginEvent.getErrorCode() == 27016) {
            showLoading(false);

            LoginBean.getInstance().doLogout(new LoginBean.LogoutListener() {
                @Override
                public void onSuccess() {
                    AOPPoint.loginOut();
                    MainActivity.this.hideLoading();
                    String msg = loginEvent.getMsg();
                    ToastBean.getInstance().showToast(msg);
                    onEvent((LogoutEvent) null);
                }
            });
        }
    }

    @SuppressLint("WrongConstant")
    @Subscribe(priority = 6, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(McLoginEvent event) {
        //初始化组织架构
        if (Organization.getInstance(this).version() == 1) {
            // With organization version 1, the local database decides whether a resync is needed;
            // see initOrganizationIsInit.
            initOrganizationIsInit();
        } else {
            Intent intent = new Intent(this, ConnectService.class);
            // Other versions always start ConnectService with flag value 1 and check for an update
            // right away.
            intent.setFlags(1);
            startService(intent);
            checkForUpgrade();
        }

        //请求当前用户呼叫信息
        CallBean.getInstance();

        // Runs after the organization branch has started its work, on every login event, including
        // sticky redelivery when this subscriber registers.
        SettingBean.getInstance().reloadClientCache();

        //更新主页广告数据
        new SplashAdBean(this).updateHomeInfo();

        //初始化第一次进入设置功能
        checkSettingFirstTime();

        //检查是否有数据擦除任务
        checkForDataErase();
    }

    private void checkForDataErase() {
        // Asks the server for pending erase tasks for this device and app key. bindToLifecycle
        // drops the result if the activity ends first.
        MapSDK.provideMapRestClient(this).waitingExecute(DeviceInfoUtil.getDeviceId(this),MapSDK.getBaseAppKey())
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<Result<List<DataEraseInfo>>>(MainActivity.this) {
                    @Override
                    public void onSuccess(Result<List<DataEraseInfo>> result) throws Exception {
                        // Only the first task is handled. Its id is stored under "DataErase" in
                        // the default preferences before logout, so it is still there after this
                        // session's data is cleared.
                        if (result.getData() != null && result.getData().size() > 0) {//当前有擦除任务
                            PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("DataErase", result.getData().get(0).getId()).apply();//保存数据擦除的id
                            MainActivity.this.showLoading();//显示正在登出
                            LoginBean.getInstance().doLogoutImmediately(new LoginBean.LogoutListener() {
                                @Override
                                public void onSuccess() {
                                    // Posting LogoutEvent also reaches this activity's own
                                    // LogoutEvent handler, which opens the login screen.
                                    EventBus.getDefault().post(new LogoutEvent());
                                    Countly.sharedInstance().logout();
                                    ConnectApplication.getInstance().setMailConfig(null);
                                    ConferenceUtil.exitVideoConference();
                                    MainActivity.this.hideLoading();
                                    MainActivity.this.finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }

                    // report is left empty here; errors from this request are only logged by
                    // onFailed.
                    @Override
                    public void report(Context context, Throwable throwable) {

                    }
                });
    }

    private void checkSettingFirstTime() {
        // 通知未开启时，仅提示一次并引导用户手动开启
        boolean enabled = NotificationBean.isNotificationEnabled(this);
        if (enabled) {
            return;
        }
        boolean hide = ConfigBean.getInstance().getBoolean("user_show_notification_disable_tips");
        if (hide) {
            return;
        }
        // The flag is stored before the dialog appears, so the tip is shown at most once whichever
        // button is pressed.
        ConfigBean.getInstance().config("user_show_notification_disable_tips", true);
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.mc_show_notification_disable_tips)
                .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system app-details screen, where the user can turn
                        // notifications on.
                        AppUtil.startInstalledAppDetailsActivity(MainActivity.this);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets its new launch source here. Without this call, a new splash or
        // guide launch would skip the unlock check.
        parseFrom(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogoutEvent event) {
        // Hides any loading view left by the logout paths, opens the login screen and finishes
        // this activity.
        hideLoading();
        gotoLogin();
        finish();
    }

    private void gotoLogin() {
        // With face lock enabled, the login selector is opened; otherwise the plain login screen
        // is.
        if (SettingBean.getInstance().isLockFaceEnable()) {//如果人脸开启了
            startActivity(new Intent(context, LoginSelectActivity.class));
        } else {
            LoginActivity.intent(this).start();
        }
    }

    @SuppressWarnings("all")
    public void showKickedDialog(final AuthEvent authEvent) {
        // Logs out immediately and builds the kick dialog only in the logout callback.
        showLoading(false);
        LoginBean.getInstance().doLogoutImmediately(new LoginBean.LogoutListener() {
            @Override
            public void onSuccess() {
                MainActivity.this.hideLoading();
                String tips = ErrorTipBean.getAuthErrMsg(authEvent);
                // While the app is locked (in the background), the kick message is also posted as
                // a notification, because the dialog may not be seen.
                boolean isLock = CommonApplication.getAppContext().isLock();
                if (isLock) {
                    NotificationBean.getInstance().showKickedNotify(tips);
                }
                // Brings MainActivity to the front, so the dialog's fragment manager belongs to
                // the visible screen.
                ConnectApplication.getInstance().goBackToActivity(MainActivity.class);
                Dialog kDialog = new AlertDialog.Builder(MainActivity.this)
                        .setMessage(tips)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onEvent((LogoutEvent) null);
                            }
                        })
                        .setCancelable(false)
                        .create();
                if (kDialog != null) {
                    McDialogFragment dialogFragment = McDialogFragment.newInstance(kDialog);
                    dialogFragment.setCancelable(false);
                    dialogFragment.show(getSupportFragmentManager());
                }
            }
        });
    }

    public void checkForUpgrade() {
        // Before the request, the current tab is asked to show its tips when it implements
        // IShowTipsAop.
        if (homeFragment.getCurFragment() instanceof IShowTipsAop) {
            ((IShowTipsAop) homeFragment.getCurFragment()).showTips(true);
        }

        MapSDK.provideMapRestClient(this).checkUpdate()
                .subscribeOn(Schedulers.io())
                .filter(new Predicate<Result<CheckUpdate>>() {
                    @Override
                    public boolean test(Result<CheckUpdate> checkUpdateResult) throws Exception {
                        // Drops null, failed or empty results, and any result that arrives while
                        // an update prompt is already up. So UpdateAppEvent, HideSyncLoadingEvent
                        // and login calling this method together still yield one prompt.
                        return checkUpdateResult != null &&
                                checkUpdateResult.isSuccess() && checkUpdateResult.getData() != null &&
                                !isUpdateDialogShow;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new MapObserver<Result<CheckUpdate>>() {
                    @Override
                    public void onSuccess(Result<CheckUpdate> checkUpdate) throws Exception {
                        // bindUntilEvent(DESTROY) ends the stream on destroy, so no dialog is
                        // built for a dead activity.
                        showDownloadDialog(checkUpdate.getData().getLatestVersion());
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }
                });
    }

    @SuppressWarnings("all")
    private void showDownloadDialog(final VersionInfo newVersionInfo) {
        // The version info is stored even when it is null or has no new version, so other code
        // reading it sees the latest check.
        PluginBean.getInstance(this).setNewVersionInfo(newVersionInfo);
        // No prompt is built unless a newer version is reported.
        if (newVersionInfo != null && newVersionInfo.hasNewVersion()) {
            String s = String.format(getString(R.string.tips_version_update), newVersionInfo.getVersion());
            String releaseNote = newVersionInfo.getReleaseNote();
            checkAppUpdate = false;
            // Set before the dialog exists, so a check that completes meanwhile is dropped by the
            // filter.
            isUpdateDialogShow = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_tips)
                    .setMessage(s + "\n" + releaseNote)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Clears the guard on any exit from the prompt, so a later check can
                            // prompt again.
                            isUpdateDialogShow = false;
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isUpdateDialogShow = false;
                            // The file name is a fixed prefix plus the version plus ".apk", stored
                            // under URL.CACHE_PATH.
                            String fileName = "MideaConnect" + newVersionInfo.getVersion() + ".apk";
                            final BaseDownloadTask task = MapSDK.getUpdateAppTask(
                                    newVersionInfo.getBundle(), URL.CACHE_PATH, fileName);
                            // Kept in mProgressDialog, so the RefreshAppUpdateProgressEvent
                            // handler can update this dialog's radial view.
                            mProgressDialog = DialogUtil.showRadialProgressDialog(activity, newVersionInfo.getVersion());
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            // A forced update cannot be cancelled. For an optional one, cancelling
                            // the progress dialog pauses the download task.
                            mProgressDialog.setCancelable(!newVersionInfo.isForceUpdate());
                            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    task.pause();
                                }
                            });
                            mProgressDialog.show();
                            // The task starts only after the dialog is showing, so early progress
                            // events find the dialog.
                            task.start();
                        }
                    })
                    .setCancelable(false);

            // Forced updates get no cancel button, and the fragment is not cancelable, so only OK
            // remains.
            if (!newVersionInfo.isForceUpdate()) {
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isUpdateDialogShow = false;
                    }
                });
            }

            Dialog dialog = builder.create();
            if (dialog != null) {
                McDialogFragment updateDialogFragment = McDialogFragment.newInstance(dialog);
                updateDialogFragment.setCancelable(false);
                updateDialogFragment.show(getSupportFragmentManager());
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshAppUpdateProgressEvent event) {
        // Progress is ignored unless this instance is the current activity, because the dialog
        // belongs to the instance that built it.
        if (AppManager.getCurrentActivity() == null || AppManager.getCurrentActivity() != this) {
            return;
        }
        // Integer.MIN_VALUE marks a failed download. Values up to 100 are percentages, and
        // anything larger means the download is complete. For example, 42 sets the widget to 42,
        // and 101 dismisses the dialog and installs the file at event.getPath().
        if (event.getProgress() == Integer.MIN_VALUE) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            MLog.d("download fail");
        } else if (event.getProgress() <= 100) {
            if (mProgressDialog != null) {
                if (!mProgressDialog.isShowing()) {
                    // Reshows the dialog when a progress event arrives after it was hidden, so
                    // progress stays visible.
                    mProgressDialog.show();
                }
                // Looks up the radial view inside the progress dialog's own layout; invalidate
                // forces a redraw with the new value.
                RadialProgressWidget widget = mProgressDialog.findViewById(com.branoro.R.id.radial_view);
                widget.setCurrentValue(event.getProgress());
                widget.invalidate();
            }
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            MLog.d("download complete");
            MLog.d(event.getPath());
            // Hands the downloaded package at the event's path to the system installer.
            SystemUtil.installApk(activity, event.getPath());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        // An interrupted download only closes the progress dialog; nothing is retried here.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshLanguageEvent event) {
        goToMainActivity();
    }

    /**
     * 检查组织架构是否存在
     */
    private boolean checkOrganizationIsInit() {
        // Both tables must be non-empty. For example, 500 users and 0 departments gives false, and
        // a SQLException also gives false.
        boolean isInit = false;
        try {
            long sumUser = OrganizationUserDao.getInstance().getDao().countOf();
            long sumDept = OrgDaoFactory.getDepartmentDao(this).getDao().countOf();
            if (sumUser > 0 && sumDept > 0) {
                isInit = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isInit;
    }

    @SuppressLint("WrongConstant")
    private void initOrganizationIsInit() {

        // The database counts run on the io scheduler, and the service is started on the main
        // thread.
        Flowable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return checkOrganizationIsInit();
            }
        })
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        //判断请求的数据存在，a、DB存在且当前用户在组织架构数据中b、isAccess配置不变
                        boolean isUserExist = false;
                        // Read before the aBoolean check, so the privileges info must be available
                        // even when the database is empty.
                        final String accessJson = ConnectApplication.getInstance().getPrivilegesInfo().getContact_access().toString();
                        if (aBoolean) {
                            // The user lookup uses the current uid and IM app key, and is done
                            // only when the tables are populated.
                            isUserExist = OrganizationUserDao.getInstance().
                                    queryForId(MapSDK.getUid(), MIMClient.getAppKey()) != null;
                        }
                        // Reuse needs all four to hold: tables populated, current user present,
                        // notAutoUpdateOrg true and the stored contact-access config equal to the
                        // current one. For example, a changed access config yields false even with
                        // a full database.
                        return aBoolean && isUserExist && notAutoUpdateOrg()
                                && TextUtils.equals(accessJson, OrganizationBean.getInstance().getConfigContactAccess());

                    }
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void accept(Boolean mExist) throws Exception {
                        Intent intent = new Intent(MainActivity.this, ConnectService.class);
                        //获取联系人及更新
                        if (mExist) {
                            // Local data is reused: the service starts with flag value 1, and the
                            // update check runs at once.
                            intent.setFlags(1);
                            checkForUpgrade();
                        } else {
                            //组织架构初始化时,显示进度对话框
                            OrganizationBean.getInstance().showProgressDialog(MainActivity.this, false);
                            boolean userMissing = OrganizationUserDao.getInstance().queryForId(MapSDK.getUid(),
                                    MIMClient.getAppKey()) == null;
                            // A resync starts with a progress dialog, and the service gets flag
                            // value 8 when the current user is absent, or 4 when it is present.
                            intent.setFlags(userMissing ? 8 : 4);
                        }
                        startService(intent);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private boolean notAutoUpdateOrg() {
        // Returns true, so it never blocks reuse; the other three conditions decide.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateAppEvent event) {
        // UpdateAppEvent and HideSyncLoadingEvent both rerun the update check; the
        // isUpdateDialogShow filter keeps repeated calls from stacking prompts.
        checkForUpgrade();
    }

    //隐藏同步加载框
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event) {
        checkForUpgrade();
    }

    private void registerReceiver() {
        mConnectionChangeReceiver = new ConnectionChangeReceiver();

        //注册网络监听
        IntentFilter connectFilter = new IntentFilter();
        // Listens for network connectivity changes; onResume attaches this activity to the
        // receiver's observer.
        connectFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectionChangeReceiver, connectFilter);
    }

    private void unregisterReceiver() {
        if (mConnectionChangeReceiver != null) {
            // Clears the receiver's observer before unregistering, so no connectivity callback
            // reaches a destroyed activity.
            ConnectionChangeReceiver.Observer.getInstance().onDestroy();
            unregisterReceiver(mConnectionChangeReceiver);
        }
    }

    public void showHighLight() {
        // Each tab branch first checks its flag, then clears it in memory and persists it through
        // ConfigBean, so the guide shows once per install. The app tab and any other fragment
        // return before show is called.
        if (homeFragment.getCurFragment() instanceof MessageFragment) {
            if (!showTips[0]) {
                return;
            }
            showTips[0] = false;
            ConfigBean.getInstance().config("user_first_message", true, true);
            // A new overlay is built for each guide, replacing the previous mHighLight.
            prepareHighLight();
            mHighLight.addHighLight(R.id.btn_add, R.layout.layout_show_function_tips, new OnBaseCallback() {
                @Override
                public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                    // Places the tip below the add button by half its width. For example, bottom
                    // 200 and width 40 give a top margin of 220.
                    marginInfo.topMargin = rectF.bottom + rectF.width() / 2;
                }
            }, new OvalLightShape(0, 0, 15))
                    .addHighLight(R.id.message_rbtn, R.layout.layout_message_guid_tips, new OnBaseCallback() {
                        @Override
                        public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                            // Lifts the tip above the tab button. For example, height 48 and a
                            // bottom margin of 100 give 148.
                            marginInfo.bottomMargin = rectF.height() + bottomMargin;
                        }
                    }, new OvalLightShape(0, 0, 15));
        } else if (homeFragment.getCurFragment() instanceof ContactGroupFragment) {
            if (!showTips[1]) {
                return;

            }
            showTips[1] = false;
            ConfigBean.getInstance().config("user_first_contact", true, true);
            prepareHighLight();
            mHighLight.addHighLight(R.id.contact_rbtn, R.layout.layout_contact_guide_tips, new OnBaseCallback() {
                @Override
                public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                    marginInfo.bottomMargin = rectF.height() + bottomMargin;
                }
            }, new OvalLightShape(0, 0, 15));
        } else if (homeFragment.getCurFragment() instanceof AppFragment) {
            //暂未添加
            return;
        } else if (homeFragment.getCurFragment() instanceof FoundFragment) {
            if (!showTips[3]) {
                return;
            }
            showTips[3] = false;
            ConfigBean.getInstance().config("user_first_found", true, true);
            prepareHighLight();
            mHighLight.addHighLight(R.id.found_rbtn, R.layout.layout_found_guide_tips, new OnBaseCallback() {
                @Override
                public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                    marginInfo.bottomMargin = rectF.height() + bottomMargin;
                }
            }, new OvalLightShape(0, 0, 15));
        } else if (homeFragment.getCurFragment() instanceof MeFragment) {
            if (!showTips[4]) {
                return;
            }
            showTips[4] = false;
            ConfigBean.getInstance().config("user_first_me", true, true);
            prepareHighLight();
            mHighLight.addHighLight(R.id.me_rbtn, R.layout.layout_me_guide_tips, new OnBaseCallback() {
                @Override
                public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                    marginInfo.bottomMargin = rectF.height() + bottomMargin;
                }
            }, new OvalLightShape(0, 0, 15));
        } else {
            return;
        }
        // Reached only by the four tabs that added highlights; every other path has returned.
        mHighLight.show();
    }

    private HighLight prepareHighLight() {
        // autoRemove(false) and intercept(true) keep the overlay up and swallow touches until
        // clickKnown removes it. enableNext lets the two message-tab highlights be shown one after
        // another.
        mHighLight = new HighLight(this)
                .autoRemove(false)
                .intercept(true)
                .enableNext();
        return mHighLight;
    }

    /**
     * Its public void(View) signature is the form an XML onClick attribute needs. Each press moves
     * to the next highlight while one remains, and removes the overlay after the last.
     */
    public void clickKnown(View view) {
        if (mHighLight != null) {
            if (mHighLight.isShowing() && mHighLight.isNext()) {
                mHighLight.next();
            } else {
                mHighLight.remove();
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(HuaweiConnectionFailedEvent event) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    //跳转到文件界面，进行文件展示
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ArchiveEvent archiveEvent) {
        final String displayName = archiveEvent.getDisplayName();
        final FileInfo fileInfo = FileUtils.getFileInfoFromPath(archiveEvent.getFilePath());
        // The archive manager works against whichever activity is in front, which may not be this
        // one.
        ArchiveManager.getInstance().setActivity(AppManager.getCurrentActivity());
        // Extracts the archive and passes an empty string as the second argument; progress
        // callbacks are ignored.
        ArchiveManager.getInstance().doUnArchive(fileInfo, "", new IArchiveListener() {
            @Override
            public void onStartArchive() {

            }

            @Override
            public void onProgressArchive(int count, int index) {

            }

            @Override
            public void onEndArchive() {
                // After extraction, FileActivity is opened from the current front activity with
                // the archive path and display name as extras. NEW_TASK is set because that
                // activity may differ from this one.
                AppManager.getCurrentActivity().startActivity(new Intent(AppManager.getCurrentActivity(), FileActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("FILE_PATH", fileInfo.getArchivePath()).putExtra("DISPLAY_NAME", displayName));
            }
        });
    }
}
