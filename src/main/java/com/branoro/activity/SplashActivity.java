/*
 * Shows the launch screen, optionally plays a cached image or HTML ad for a timed period, then
 * routes to the guide page, login or main screen. afterViews picks the ad from the "ad_pref"
 * preferences: it tries the current slot's time window, then the next slot's, and inside a slot
 * prefers an H5 folder over an image file; with no ad it calls goTo at once. Image and H5 ads
 * start countdown, whose ticks update the skip text and whose end calls goTo unless another
 * activity is in front. goTo and getObservable hand their bodies, the _aroundBody methods, to
 * CustomAspect advice. Tapping the ad opens WebActivity when a link was stored, and returning from
 * it also calls goTo.
 */
package com.branoro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.signature.ObjectKey;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DiffBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.type.MainFromType;
import com.branoro.utils.AppUtil;
import com.branoro.wrap.R;
import com.solrorix.dc.aop.CustomAspect;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends RxAppCompatActivity {
    /**
     * Request code for the ad's WebActivity; onActivityResult matches it to resume navigation
     * through goTo.
     */
    public static final int ACTIVITY_REQUEST_WEBACTIVITY = 0x65;
    /**
     * Media types taken by refreshAd: 0 goes straight to goTo, 1 loads a cached image into ad_iv,
     * and 2 loads a cached HTML folder into a WebView; types 1 and 2 also start the countdown.
     */
    public static final int SPLASH_MEDIA_TYPE_DEFAULT = 0;
    public static final int SPLASH_MEDIA_TYPE_IMAGE = 1;
    public static final int SPLASH_MEDIA_TYPE_H5 = 2;
    @BindView(com.solrorix.dc.R.id.ad_layout)
    public FrameLayout ad_layout;
    @BindView(com.solrorix.dc.R.id.ad_iv)
    public ImageView ad_iv;
    @BindView(com.solrorix.dc.R.id.skip_tips)
    TextView skipTips;
    @BindView(com.solrorix.dc.R.id.splash_logo)
    AppCompatImageView splash_logo;
    @BindView(com.solrorix.dc.R.id.splash_info)
    RelativeLayout splash_info;
    @BindView(com.solrorix.dc.R.id.splash_connect)
    TextView splash_connect;
    @BindView(com.solrorix.dc.R.id.splash_copy_right)
    TextView splash_copy_right;
    /**
     * Opened on the "ad_pref" file; holds the current and next ad slots' time windows, stay
     * durations and click links.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Countdown subscription. Disposing it in onDestroy does not fire doOnTerminate in RxJava 2,
     * so destroying the screen never triggers navigation.
     */
    private Disposable disposable;
    /**
     * Created only for H5 ads in initWebView; onDestroy detaches and destroys it when present.
     */
    private WebView wb_ad;
    /**
     * Static join-point descriptors used by goTo and getObservable when they hand their bodies to
     * CustomAspect.
     */
    private static final JoinPoint.StaticPart GO_TO_PART;
    private static final JoinPoint.StaticPart GET_OBSERVABLE_PART;

    static {
        // Builds both descriptors once at class load, each naming its method's signature so the
        // advice can tell which method it wraps.
        Factory factory = new Factory("SplashActivity.java", SplashActivity.class);
        GO_TO_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "goTo", "com.branoro.activity.SplashActivity", "", "", "", "void"), 333);
        GET_OBSERVABLE_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getObservable", "com.branoro.activity.SplashActivity", "", "", "", "io.reactivex.Observable"), 328);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout inflates with default configuration values,
        // including a font scale of 1, whatever the system font size.
        keepFontSize();
        setContentView(com.solrorix.dc.R.layout.mc_activity_splash);
        ButterKnife.bind(this);
        // EventBus registration needs at least one @Subscribe method on this class, which onEvent
        // supplies; onDestroy undoes it.
        EventBus.getDefault().register(this);
        splash_logo.setBackgroundResource(DiffBean.getInstance().getSplashLogo());

        splash_connect.setText(DiffBean.getInstance().getSplashName());
        splash_copy_right.setText(getString(com.solrorix.dc.R.string.splash_copyright));

        splash_info.setVisibility(getResources().getBoolean(com.solrorix.dc.R.bool.access_splash_ad_full) ? View.GONE : View.VISIBLE);

        // Clamps the value before afterViews, which may replace it with a stored duration.
        if (stayDuration < 0) {
            stayDuration = 0;
        }
        afterViews();
    }

    private void keepFontSize() {
        Resources resources = getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private void afterViews() {
        // Starting value only; refreshAd forces it to true for image and H5 ads.
        showCountdown = UserAppAccessBean.getInstance().getLocalAccessBool( com.solrorix.dc.R.bool.access_show_count_down);
        skipTips.setVisibility(View.GONE);
        ad_iv.setVisibility(View.GONE);

        // The WebView's touch handler calls this same listener, so both ad kinds open the stored
        // link.
        ad_iv.setOnClickListener(adClickListener);

        mSharedPreferences = this.getSharedPreferences("ad_pref", MODE_PRIVATE);

        // Missing keys default to Long.MIN_VALUE and Long.MAX_VALUE, so an unset window counts as
        // open: with both keys absent, any current time passes the check below.
        long sTime = mSharedPreferences.getLong("current_start_time", Long.MIN_VALUE);
        long eTime = mSharedPreferences.getLong("current_expired_time", Long.MAX_VALUE);
        long current = System.currentTimeMillis();

        // Bounds are strict, so a current time equal to either edge falls outside the window and
        // the next slot is tried.
        if (sTime < current && current < eTime) {

            File mImageCacheFile = getCacheFile("current_splash_ad_pic_cache");
            File mH5CacheFile = getCacheFile("current_splash_ad_h5_cache");

            stayDuration = mSharedPreferences.getInt("current_stay_duration", 3);
            // The H5 cache is a folder whose index.html is loaded; it wins over the image when
            // both exist.
            if (mH5CacheFile.exists()) {
                // The link is read only when an ad is shown, so without an ad it stays null and
                // taps do nothing.
                link = mSharedPreferences.getString("current_ad_link", null);

                refreshAd("file://" + mH5CacheFile.getAbsolutePath() + "/index.html", SplashActivity.SPLASH_MEDIA_TYPE_H5, mH5CacheFile.lastModified());
            } else if (mImageCacheFile.exists()) {
                link = mSharedPreferences.getString("current_ad_link", null);

                refreshAd(mImageCacheFile.getAbsolutePath(), SplashActivity.SPLASH_MEDIA_TYPE_IMAGE, mImageCacheFile.lastModified());
            } else {
                refreshAd(null, SplashActivity.SPLASH_MEDIA_TYPE_DEFAULT, 0);
            }

        } else {
            // Falls back to the next slot, using the same keys with a "next_" prefix. Its duration
            // is read before the window check, so it is set even when no ad ends up shown.
            sTime = mSharedPreferences.getLong("next_start_time", Long.MIN_VALUE);
            eTime = mSharedPreferences.getLong("next_expired_time", Long.MAX_VALUE);
            stayDuration = mSharedPreferences.getInt("next_stay_duration", 3);
            if (sTime < current && current < eTime) {
                File mImageCacheFile = getCacheFile("next_splash_ad_pic_cache");
                File mH5CacheFile = getCacheFile("next_splash_ad_h5_cache");

                if (mH5CacheFile.exists()) {
                    link = mSharedPreferences.getString("next_ad_link", null);

                    refreshAd("file://" + mH5CacheFile.getAbsolutePath() + "/index.html", SplashActivity.SPLASH_MEDIA_TYPE_H5, mH5CacheFile.lastModified());
                } else if (mImageCacheFile.exists()) {
                    link = mSharedPreferences.getString("next_ad_link", null);

                    refreshAd(mImageCacheFile.getAbsolutePath(), SplashActivity.SPLASH_MEDIA_TYPE_IMAGE, mImageCacheFile.lastModified());
                } else {
                    refreshAd(null, SplashActivity.SPLASH_MEDIA_TYPE_DEFAULT, 0);
                }
            } else {
                // Neither window is open, so navigation starts at once with no countdown.
                refreshAd(null, SplashActivity.SPLASH_MEDIA_TYPE_DEFAULT, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from ad_layout before destroy() is called.
        if (wb_ad != null) {
            ad_layout.removeView(wb_ad);
            wb_ad.removeAllViews();
            wb_ad.destroy();
            wb_ad = null;
        }
        if (disposable != null) {
            disposable.dispose();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 刷新广告
     *
     * @param uri        图片或网页路径
     * @param media_type 默认、图片或h5类型 SPLASH_MEDIA_TYPE_DEFAULT、SPLASH_MEDIA_TYPE_IMAGE 或 SPLASH_MEDIA_TYPE_H5
     * @param modify     文件最后修改时间
     */
    private void refreshAd(String uri, int media_type, long modify) {
        switch (media_type) {
            case SPLASH_MEDIA_TYPE_DEFAULT:
                loadDefaultImage();
                break;

            case SPLASH_MEDIA_TYPE_IMAGE:
                // Ads always show the skip countdown, whatever the access flag said.
                showCountdown = true;
                ad_iv.setVisibility(View.VISIBLE);
                loadImage(uri, modify);
                ad_layout.setVisibility(View.VISIBLE);
                break;

            case SPLASH_MEDIA_TYPE_H5:
                showCountdown = true;
                ad_iv.setVisibility(View.VISIBLE);
                loadWeb(uri);
                ad_layout.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private void initWebView() {
        wb_ad = new WebView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 1 needs ad_layout to already hold at least one child, or addView throws; in a
        // FrameLayout, later children draw over earlier ones.
        ad_layout.addView(wb_ad, 1, layoutParams);

        wb_ad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN counts as a tap. Returning false leaves the event to the
                // WebView for scrolling and page scripts.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    adClickListener.onClick(v);
                }
                return false;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWeb(String url) {
        initWebView();

        WebSettings wbSettings = wb_ad.getSettings();
        // JavaScript is turned on so the cached index.html page can run its scripts.
        wbSettings.setJavaScriptEnabled(true);
        wb_ad.loadUrl(url);

        // The countdown starts right away rather than when the page finishes loading.
        countdown(stayDuration);

    }

    private void loadImage(String url, long modify) {

        // The signature joins path and last-modified time, so Glide treats a rewritten file as
        // new. For example, path P modified at 5000 caches under key P5000; after an update to
        // 7000, the key P7000 misses the old entry.
        GlideApp.with(this)
                .load(url)
                .signature(new ObjectKey(url + String.valueOf(modify)))
                .into(ad_iv);

        countdown(stayDuration);
    }

    private void loadDefaultImage() {
        goTo();
    }

    public void countdown(final int time) {
        skipTips.setVisibility(showCountdown ? View.VISIBLE : View.GONE);

        skipTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer keeps running after a skip; when it ends it calls goTo again only if
                // inSplashPage still finds this screen in front.
                goTo();
            }
        });

        // With time 3, interval emits 0, 1 and 2 at 0s, 1s and 2s, and map turns them into 3, 2
        // and 1 for the skip text. take completes after the third value and doOnTerminate calls
        // goTo. With time 0, take completes at once, so goTo runs with no ticks.
        disposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .take(time)
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long aLong) throws Exception {
                        return time - aLong.intValue();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Skips navigation when another activity, such as the ad's WebActivity, is
                        // in front; onActivityResult then calls goTo on return.
                        if (inSplashPage()) {
                            goTo();
                        }
                    }
                }).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        skipTips.setText(getString(com.solrorix.dc.R.string.mc_skip_tips_format, integer));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error also passes through doOnTerminate first, so navigation still
                        // happens.
                        MLog.e(throwable);
                    }
                });
    }


    // runs through the custom aspect's around advice (getSplashObservable)
    private Observable<Boolean> getObservable() {
        // The join point names this activity as target. The state array hands both to the closure
        // given to the aspect, whose advice returns the Observable that goTo subscribes to.
        JoinPoint point = Factory.makeJP(GET_OBSERVABLE_PART, this, this);
        Object[] state = {this, point};
        return CustomAspect.aspectOf().getSplashObservable(new SplashActivity$AjcClosure3(state).linkClosureAndJoinPoint(69648));
    }

    final Observable<Boolean> getObservable_aroundBody2() {
        // Asks for storage, phone-state and both location permissions in one request; goTo's
        // permission branch consumes the Boolean it emits.
        return RxPermissionsUtils.getInstance(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    // runs through the custom aspect's around advice, which waits for the server list (MucChecker)
    public void goTo() {
        // Same wrapping as getObservable; the actual branching is in goTo_aroundBody0.
        JoinPoint point = Factory.makeJP(GO_TO_PART, this, this);
        Object[] state = {this, point};
        CustomAspect.aspectOf().aroundGoTo(new SplashActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
    }

    final void goTo_aroundBody0() {
        // The guide check runs first. Storing sys_version_code = APP_BUILD makes it fire once per
        // new build: a stored 10 with build 12 shows the guide and stores 12, so the next launch
        // skips it.
        if (UserAppAccessBean.getInstance().getLocalAccessBool(com.solrorix.dc.R.bool.access_show_guide_page)
                && ConfigBean.getInstance().getInt("sys_version_code") < URL.APP_BUILD) {
            ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
            ConfigBean.getInstance().config("sys_after_install", true);
            GuidePageActivity.intent(this).from("splash")
                    .start();
            finish();
        } else if (!canGotoMain()) {
            goToLogin();
        } else if (!AppUtil.hasPermission(getBaseContext())) {

            getObservable().compose(bindToLifecycle())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            MLog.e("SplashActivity# Permissions granted:%s", granted);
                            if (granted) {
                                String dataPwd = AlgorithmUtil.MdCipher.decryptString(ConfigBean.getInstance().get("user_password"));
                                if (dataPwd != null) {
                                    doRestartAndGotoMainActivity();
                                } else {
                                    goToLogin();
                                }
                            } else {

                                AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this)
                                        .setTitle(R.string.mc_permissions_title)
                                        .setMessage(AppUtil.getPermissionsAskMsg())
                                        .setPositiveButton(com.solrorix.dc.R.string.go_setting, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppUtil.startInstalledAppDetailsActivity(SplashActivity.this);
                                                finish();
                                            }
                                        })
                                        .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).setCancelable(false).create();

                                if (dialog != null) {
                                    McDialogFragment failDialogFragment = McDialogFragment.newInstance(dialog);
                                    failDialogFragment.setCancelable(false);
                                    failDialogFragment.show(getSupportFragmentManager());
                                }

                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        } else {
            // Permissions are already held, so auto login happens when the stored password
            // decrypts to non-null.
            if (canAutoLogin()) {
                doRestartAndGotoMainActivity();
            } else {
                goToLogin();
            }
        }

    }


    private boolean canAutoLogin() {
        // Stricter than canGotoMain: the stored text must decrypt, not just be non-empty.
        String dataPwd = AlgorithmUtil.MdCipher.decryptString(ConfigBean.getInstance().get("user_password"));
        return dataPwd != null;
    }

    private String getLastUserId() {
        return ConfigBean.getInstance().get("sys_last_login_uid");
    }

    public void goToLogin() {
        // With face lock enabled, the user goes to LoginSelectActivity instead of LoginActivity;
        // both paths finish the splash.
        if (SettingBean.getInstance().isLockFaceEnable()) {
            startActivity(new Intent(this, LoginSelectActivity.class));
        } else {
            LoginActivity.intent(SplashActivity.this)
                    .start();
        }
        finish();
    }

    public void doRestartAndGotoMainActivity() {
        // Restarts the login session for the last stored uid before opening the main screen.
        LoginBean.getInstance().doRestart(getLastUserId());
        Intent intentMainActivity = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity in the task to the front and removes the
        // activities above it; "from" tells it the launch came from here.
        intentMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentMainActivity.putExtra("from", MainFromType.SPLASH);
        startActivity(intentMainActivity);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        MLog.d("event");
    }

    public void showAdLayout(String title, String url) {
        // Started for a result so that returning continues navigation through onActivityResult.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivityForResult(intent, ACTIVITY_REQUEST_WEBACTIVITY);
    }

    public Activity getActivity() {
        return this;
    }

    public File getCacheFile(String name) {
        // Only builds the File under FileUtil's cache path; afterViews checks whether it exists.
        return new File(FileUtil.getCachePath(this), name);
    }

    public boolean canGotoMain() {
        // Checks the raw stored strings without decrypting; null and "" both fail.
        String uid = ConfigBean.getInstance().get("sys_last_login_uid");
        String pwd = ConfigBean.getInstance().get("user_password");
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(pwd);
    }

    private boolean inSplashPage() {
        try {
            // Compares the current activity's class name by substring. A null current activity
            // throws inside the try, and any exception yields true, so the countdown still
            // navigates.
            Activity activity = ConnectApplication.getInstance().getCurrentActivity();

            return activity.getLocalClassName().contains("SplashActivity");
        } catch (Exception e) {
            MLog.e(e);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the ad's WebActivity continues to goTo, whatever the result code.
        if (requestCode == ACTIVITY_REQUEST_WEBACTIVITY) {
            goTo();
        }
    }

    @Override
    public void finish() {
        super.finish();
        MLog.d("SplashActivity finish!");
    }

    /**
     * Ad click target read from preferences; stays null when no ad is shown.
     */
    private String link = null;

    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null or empty link makes ad taps do nothing.
            if (!TextUtils.isEmpty(link)) {
                showAdLayout("广告", link);
            }
        }
    };
    /**
     * Whether the skip text is visible; countdown reads it.
     */
    public boolean showCountdown = false;

    /**
     * Seconds the ad stays before goTo; 3 when no duration is stored.
     */
    public int stayDuration = 3;
}
