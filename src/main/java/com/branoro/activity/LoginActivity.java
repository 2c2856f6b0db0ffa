/*
 * Runs the login screen and fills it from intent extras or the last saved username. A login click
 * checks the input, saves the name, asks for the phone state permission, clears web cache and
 * local data, checks the device id, and then passes the login through the custom aspect to
 * LoginBean via DoLoginClosure. Results come back as EventBus events (AuthEvent, LoginEvent).
 * These hide the loading view, show an error dialog, or open the main or lock screen and finish.
 * The screen also draws link entries into three slots, first from a cached JSON list and then from
 * the network. It switches language by restarting itself and can show a one-time highlight guide.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.drarezo.decorate.WebLinkHelperKt;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.BuildConfig;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DiffBean;
import com.branoro.bean.ErrorTipBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.SystemBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.database.McDatabaseHelper;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideApp;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.job.DataEraseJob;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.map.sdk.rest.result.LoginHref;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.type.LoginType;
import com.branoro.type.MainFromType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.ChatUtil;
import com.branoro.utils.ModuleWebCacheUtil;
import com.branoro.widget.ActionSheet;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.CustomAspect;
import com.solrorix.dc.aop.ThemeAspect;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.OvalLightShape;

public class LoginActivity extends McBaseActivity {
    /**
     * Checked in onActivityResult, which ignores the result code, so even a cancelled result for
     * this request leads to MainActivity.
     */
    public static final int LOGIN_REQUEST_FOR_RECOGNIZE = 101;

    /**
     * Built once in the static block; onCreate and doLogin pass them to Factory.makeJP to create a
     * fresh join point for each call.
     */
    private static final JoinPoint.StaticPart ON_CREATE_PART;
    private static final JoinPoint.StaticPart DO_LOGIN_PART;

    // join point descriptions handed to the aspects
    static {
        Factory factory = new Factory("LoginActivity.java", LoginActivity.class);
        ON_CREATE_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.LoginActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 180);
        DO_LOGIN_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "doLogin", "com.branoro.activity.LoginActivity", "java.lang.String", "user",
                        "", "void"), 652);
    }

    /**
     * Comes from the user extra or else the last saved name, and is overwritten with the trimmed
     * field text on each login click; doLogin passes it on to doLoginBody.
     */
    public String user;
    /**
     * doLoginBody reads this through the activity instead of taking it as an argument, so
     * clickLogin must set it before login runs.
     */
    private String password;
    private String code;
    private static final String USER_EXTRA = "user";
    private static final String PASSWORD_EXTRA = "password";
    private static final String CODE_EXTRA = "code";
    public ChatUtil chatUtil;
    /**
     * Titles for the language action sheet. mLanguage is compared with the sheet's tapped index,
     * so the array order must match the numbers 0 to 6 set in afterViews.
     */
    public String[] languages;
    public int mLanguage;

    @BindView(R.id.login_logo)
    ImageView login_logo;

    @BindView(R.id.code_layout)
    LinearLayout code_layout;

    @BindView(R.id.login_href_center)
    LinearLayout login_href_center;
    @BindView(R.id.login_href_left)
    LinearLayout login_href_left;
    @BindView(R.id.login_href_right)
    LinearLayout login_href_right;

    /**
     * Link containers indexed by LoginHref.getPosition(): 0 is center, 1 is left and 2 is right.
     * They are filled in getLoginHref before any refresh reads them.
     */
    private LinearLayout[] loginHrefLayouts = new LinearLayout[3];

    @BindView(R.id.login_img_code)
    ImageView login_img_code;
    @BindView(R.id.login_code_et)
    EditText login_code_et;
    @BindView(R.id.tv_gesture_tips)
    TextView tv_gesture_tips;

    @BindView(R.id.login)
    public Button login;

    @BindView(R.id.layout_safe_first_recognize)
    View layout_safe_first_recognize;
    @BindView(R.id.version)
    TextView version;

    @BindView(R.id.login_username_et)
    public EditText login_username_et;
    @BindView(R.id.login_password_et)
    public EditText login_password_et;
    @BindView(R.id.login_user_clear)
    public ImageButton login_user_clear;
    @BindView(R.id.login_pwd_clear)
    public ImageButton login_pwd_clear;
    @BindView(R.id.login_pwd_show)
    ImageButton login_pwd_show;
    @BindView(R.id.login_scrollview)
    ScrollView login_scrollview;
    @BindView(R.id.login_can_not)
    TextView login_can_not;
    @BindView(R.id.login_forget_password)
    TextView login_forget_password;

    /**
     * Kept so togglePassword can tell masked from plain text by comparing the field's current
     * transformation with this exact instance.
     */
    public PasswordTransformationMethod passwordTransformationMethod;

    /**
     * 250 ms slides for the first-recognize tip, built in initFirstChooseRecognizeAnim.
     */
    private TranslateAnimation showFirstChooseRecognizeAnim;
    private TranslateAnimation hideFirstChooseRecognizeAnim;


    private HighLight mHighLight;
    /**
     * Stays true until the first-login guide flag is stored; showHighLight checks it and writes
     * the flag.
     */
    private boolean showGuide = false;

    /**
     * Builds the launch intent with the extras that initExtras reads back; every intent starts
     * with FLAG_ACTIVITY_CLEAR_TOP unless flags() replaces it.
     */
    public static class IntentBuilder {
        private Context context;
        private Intent intent;

        /**
         * Only reachable through LoginActivity.intent(context).
         */
        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, LoginActivity.class);
            this.intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        public IntentBuilder user(String user) {
            intent.putExtra(USER_EXTRA, user);
            return this;
        }

        public IntentBuilder password(String password) {
            intent.putExtra(PASSWORD_EXTRA, password);
            return this;
        }

        public IntentBuilder code(String code) {
            intent.putExtra(CODE_EXTRA, code);
            return this;
        }

        /**
         * Uses setFlags, so it drops CLEAR_TOP and any earlier flags rather than adding to them.
         */
        public IntentBuilder flags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        /**
         * Returns the builder's own intent, so later builder calls still change what the caller
         * holds.
         */
        public Intent get() {
            return intent;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // One join point per call, shared by both after-advices in the finally blocks, which run
        // even if the body throws.
        JoinPoint point = Factory.makeJP(ON_CREATE_PART, this, this, savedInstanceState);
        try {
            try {
                noActionBar = true;
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_login);
                // Status bar colouring needs API 21 or later; any failure is printed and the
                // screen still loads.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = activity.getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(activity.getResources().getColor(R.color.login_status_bar_bg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Views must be bound before afterViews uses them. initExtras must run before
                // afterViews because fillLastUserData reads user and password.
                ButterKnife.bind(this);
                initExtras();
                afterViews();
                // The guide is not shown here; this only records whether showHighLight may show it
                // later.
                showGuide = !ConfigBean.getInstance().getBoolean("show_first_login_guide");
            } finally {
                // after-advice of the custom aspect
                CustomAspect.aspectOf().onLoginCreate(point);
            }
        } finally {
            // after-advice of the theme aspect
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }

    private void initExtras() {
        // Each extra is read only if its key is present, so a missing key keeps the field's
        // earlier value.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            if (extras.containsKey(USER_EXTRA)) {
                user = extras.getString(USER_EXTRA);
            }
            if (extras.containsKey(PASSWORD_EXTRA)) {
                password = extras.getString(PASSWORD_EXTRA);
            }
            if (extras.containsKey(CODE_EXTRA)) {
                code = extras.getString(CODE_EXTRA);
            }
        }

    }

    private void afterViews() {
        // Created here and used below to measure keyboard height and, in clickLogin, to hide the
        // keyboard.
        chatUtil = new ChatUtil();
        languages = getResources().getStringArray(R.array.languages);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLogin();
            }
        });
        findViewById(R.id.login_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickChangeLanguage();
            }
        });

        login_user_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_username_et.setText("");
            }
        });

        login_pwd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_password_et.setText("");
            }
        });

        login_pwd_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePassword();
            }
        });

        login_img_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCodeImg();
            }
        });

        // All three input fields share one touch handler, which scrolls the form down after a tap.
        login_username_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onEditTextTouch(view, motionEvent);
            }
        });
        login_password_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onEditTextTouch(view, motionEvent);
            }
        });

        login_code_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onEditTextTouch(view, motionEvent);
            }
        });

        // The watchers show each clear button only while its field holds text.
        login_username_et.addTextChangedListener(new LoginTextWatcher(login_username_et, login_user_clear));
        login_password_et.addTextChangedListener(new LoginTextWatcher(login_password_et, login_pwd_clear));

        // The fields show DiffBean's hints from the start, not only once they have lost focus.
        login_username_et.setHint(DiffBean.getInstance().getLoginUsernameHint());
        login_password_et.setHint(DiffBean.getInstance().getLoginPasswordHint());
        // Focus listeners swap between the plain and the input icon and control the clear button;
        // see LoginFocusChange.
        login_username_et.setOnFocusChangeListener(new LoginFocusChange(login_username_et, login_user_clear, new int[]{R.drawable.ic_user, R.drawable.ic_user_input}, DiffBean.getInstance().getLoginUsernameHint()));
        login_password_et.setOnFocusChangeListener(new LoginFocusChange(login_password_et, login_pwd_clear, new int[]{R.drawable.ic_pwd_lock, R.drawable.ic_pwd_lock_input}, DiffBean.getInstance().getLoginPasswordHint()));

        chatUtil.setActivity(this);
        chatUtil.calcKeyboardHeight();

        // Hidden before fillLastUserData runs; its setText calls then fire the watchers, which
        // show the button again for any field that gets text.
        login_user_clear.setVisibility(View.INVISIBLE);
        login_pwd_clear.setVisibility(View.INVISIBLE);

        // Maps the stored language to an action-sheet index by exact string match: "ja" gives 2
        // and "th_TH" gives 5, while any other value, including "en", falls to 0.
        String lang = LocaleHelper.getLanguage(context);
        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), lang)) {
            mLanguage = 1;
        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), lang)) {
            mLanguage = 2;
        } else if (TextUtils.equals("id_ID", lang)) {
            mLanguage = 3;
        } else if (TextUtils.equals("vi-VN", lang)) {
            mLanguage = 4;
        } else if (TextUtils.equals("th_TH", lang)) {
            mLanguage = 5;
        } else if (TextUtils.equals("es_MX", lang)) {
            mLanguage = 6;
        } else {
            mLanguage = 0;
        }

        fillLastUserData();
        // The forgot-password link and the captcha row start hidden.
        login_forget_password.setVisibility(View.GONE);
        code_layout.setVisibility(View.GONE);

        passwordTransformationMethod = new PasswordTransformationMethod();
        login_password_et.setTransformationMethod(passwordTransformationMethod);

        initFirstChooseRecognizeAnim();
        version.setText(String.format("V%s", "2.5.3"));

        login_logo.setImageResource(DiffBean.getInstance().getLoginLogo());

        // Shows cached links first and then the network result. checkDataErase may then put up a
        // loading message over the form.
        getLoginHref();
        checkDataErase();
    }

    private void checkDataErase() {
        // When the erase job is enabled, the loading message stays up, and after 2000 ms on the
        // main thread's Handler both the immediate and the regular job are scheduled.
        if (DataEraseJob.enable(this)) {
            showLoading(getString(R.string.mc_erasing_data), false);
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DataEraseJob.scheduleJobImmediately();
                    DataEraseJob.scheduleJob();
                }
            }, 2000);

        }

    }

    /**
     * Builds a new OkHttp client and Retrofit instance on every call. Bodies are logged only in
     * debug builds, and the Gson converter and RxJava2 adapter let MapRestClient return Rx types
     * wrapping Result.
     */
    public Retrofit provideRetrofit(Context context) {
        final Retrofit mRetrofit;
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Network interceptors run for each network request. The logging interceptor is added as
        // an application interceptor, so it sees each call once.
        builder.addNetworkInterceptor(new MapRestInterceptor())
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(loggingInterceptor)
                .addNetworkInterceptor(new MamLanguageInterceptor());
        okhttp3.OkHttpClient okHttpClient = builder.build();
        // MapSDK.init in the LoginEvent handler uses this same base, so the two must change
        // together.
        String baseUrl = "https://portal.example/" + "/mam-api/";
        mRetrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())//添加解析器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//返回类型统一处理
                .build();//构建
        return mRetrofit;
    }

    /**
     * Slots are assigned before loadLoginHrefCache because refreshLoginHref walks every slot and
     * would fail on an empty one.
     */
    private void getLoginHref() {
        loginHrefLayouts[0] = login_href_center;
        loginHrefLayouts[1] = login_href_left;
        loginHrefLayouts[2] = login_href_right;
        loadLoginHrefCache();
        // Maps the locale to the link API's language by suffix, checked in this order: "ja" gives
        // "ja_JP", "zh" gives "zh_CN", "vi-VN" gives "vi", "id_ID" gives "id", and anything else
        // gives "en_US".
        String lang = LocaleHelper.getLanguage(this);
        String langHref = "en_US";
        if (lang.endsWith("ja")) {
            langHref = "ja_JP";
        } else if (lang.endsWith("zh")) {
            langHref = "zh_CN";
        } else if (lang.endsWith("VN")) {
            langHref = "vi";
        } else if (lang.endsWith("id") || lang.endsWith("ID")) {
            langHref = "id";
        }
        // The app key comes from ConnectApplication; the response is filtered, sorted and cached
        // before it is rendered.
        provideRetrofit(this).create(MapRestClient.class).getLoginHref(ConnectApplication.getInstance().getBaseAppKey(), langHref)
                .filter(new Predicate<Result<List<LoginHref>>>() {
                    @Override
                    public boolean test(Result<List<LoginHref>> listResult) throws Exception {
                        return listResult.isSuccess();
                    }
                })
                .map(new Function<Result<List<LoginHref>>, List<LoginHref>>() {
                    @Override
                    public List apply(Result<List<LoginHref>> listResult) throws Exception {
                        // Sorts in place by seq, ascending. For seqs 5 and 2 the comparison gives
                        // 5 - 2 = 3, so the seq 2 entry comes first.
                        Collections.sort(listResult.getData(), new Comparator<LoginHref>() {
                            @Override
                            public int compare(LoginHref o1, LoginHref o2) {
                                return o1.getSeq() - o2.getSeq();
                            }
                        });
                        return listResult.getData();
                    }
                })
                .map(new Function<List<LoginHref>, List<LoginHref>>() {
                    @Override
                    public List<LoginHref> apply(List<LoginHref> loginHrefs) throws Exception {
                        // Writes the sorted list as JSON on the io thread, where
                        // loadLoginHrefCache reads it on the next start.
                        ConfigBean.getInstance().config(SYS_LOGIN_HREF_CACHE, new Gson().toJson(loginHrefs));
                        return loginHrefs;
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(this.<List<LoginHref>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<List<LoginHref>>(this) {
                    @Override
                    public void onSuccess(List<LoginHref> result) throws Exception {
                        refreshLoginHref(result);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Failures are only logged, and report is overridden with an empty body.
                        MLog.e(e);
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }
                });
    }

    /**
     * Empties all three slots before adding, so the network list replaces the cached one instead
     * of being appended to it; a null list just leaves the slots empty.
     */
    private void refreshLoginHref(List<LoginHref> loginHrefs) {
        for (int i = 0; i < loginHrefLayouts.length; i++) {
            loginHrefLayouts[i].removeAllViews();
        }
        if (loginHrefs != null) {
            for (LoginHref href : loginHrefs) {
                addLoginHref(href);
            }
        }
    }


    private void addLoginHref(final LoginHref href) {
        View v = View.inflate(this, R.layout.view_login_href, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);
        ImageView icon = v.findViewById(com.branoro.R.id.icon);
        TextView tvHrefName = v.findViewById(R.id.tv_href_name);
        tvHrefName.setText(href.getHrefName());
        // An empty icon URL hides the image view, so only the name shows.
        if (!TextUtils.isEmpty(href.getIcon())) {
            GlideApp.with(this)
                    .load(href.getIcon())
                    .into(icon);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toHref(href);
            }
        });
        // The position picks the slot and must be 0, 1 or 2; any other value throws an
        // ArrayIndexOutOfBoundsException here.
        loginHrefLayouts[href.getPosition()].addView(v);
    }

    /**
     * Opens the link's content through WebLinkHelperKt.toWeb, with this activity as context.
     */
    public void toHref(LoginHref href) {
        WebLinkHelperKt.toWeb(href.getHrefContent(), LoginActivity.this);
    }


    /**
     * Config key holding the last network link list as JSON.
     */
    private static final String SYS_LOGIN_HREF_CACHE = "sys_login_href_cache";

    /**
     * Reads the cached JSON on an io thread. An empty value ends the chain without rendering
     * anything, and a parse error is only logged.
     */
    private void loadLoginHrefCache() {
        Single.just(SYS_LOGIN_HREF_CACHE)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String key) throws Exception {
                        return ConfigBean.getInstance().get(key, "");
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .map(new Function<String, List<LoginHref>>() {
                    @Override
                    public List<LoginHref> apply(String s) throws Exception {
                        Type type = new TypeToken<List<LoginHref>>() {
                        }.getType();
                        return (List<LoginHref>) new Gson().fromJson(s, type);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LoginHref>>() {
                    @Override
                    public void accept(List<LoginHref> loginHrefs) throws Exception {
                        refreshLoginHref(loginHrefs);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }


    private void initFirstChooseRecognizeAnim() {
        // slides the first-recognize tip in from below
        showFirstChooseRecognizeAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        showFirstChooseRecognizeAnim.setDuration(250);


        // slides the first-recognize tip back down
        hideFirstChooseRecognizeAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        hideFirstChooseRecognizeAnim.setDuration(250);
    }

    /**
     * Prefers the user extra and otherwise uses the name saved by clickLogin. With a name, the
     * password field gets the password extra or is emptied, and then takes focus. A name made only
     * of spaces, such as "  ", is cleared and the username field takes focus instead. Without a
     * name, both fields are emptied.
     */
    private void fillLastUserData() {
        if (TextUtils.isEmpty(user)) {
            user = ConfigBean.getInstance().get("sys_last_login_page_username");
        }
        if (!TextUtils.isEmpty(user)) {
            login_username_et.setText(user);
            if (!TextUtils.isEmpty(password)) {
                login_password_et.setText(password);
            } else {
                login_password_et.setText("");
            }
            if (user.trim().length() > 0) {
                login_password_et.requestFocus();
            } else {
                login_username_et.setText("");
                login_username_et.requestFocus();
            }
            // Puts the cursor at the end of any prefilled password.
            login_password_et.setSelection(login_password_et.length());
        } else {
            login_username_et.requestFocus();
            login_username_et.setText("");
            login_password_et.setText("");
        }
    }

    public void clickLogin() {
        // The username is trimmed but the password is taken as typed, so spaces count toward its
        // length.
        user = login_username_et.getText().toString().trim();
        password = login_password_et.getText().toString();
        code = login_code_et.getText().toString();
        // On invalid input checkInputLegal has already shown the dialog, and nothing is saved or
        // requested.
        if (checkInputLegal(user, password)) {
            //用来记录最后一次登陆的用户名
            ConfigBean.getInstance().config("sys_last_login_page_username", user);
            // The name is saved even if the login later fails. The permission result decides the
            // next step: if granted, the keyboard is hidden and login starts; if denied, the
            // settings dialog opens.
            getObservable().compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                chatUtil.hideKeyboard(LoginActivity.this);
                                login();
                            } else {
                                showPermissions();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        }
    }

    // the custom aspect replaces the request with the phone state permission only
    private Observable<Boolean> getObservable() {
        return RxPermissionsUtils.request(this, "android.permission.READ_PHONE_STATE")
                .compose(this.<Boolean>bindToLifecycle());
    }

    /**
     * Checks in order: empty name, then empty password, then fewer than 4 characters ("abc" fails,
     * "abcd" passes). Only the first failing check's message is shown.
     */
    private boolean checkInputLegal(String user, String password) {
        if (TextUtils.isEmpty(user)) {
            showErrorDialog(getString(R.string.login_username_cannot_be_empty));
        } else if (TextUtils.isEmpty(password)) {
            showErrorDialog(getString(R.string.login_password_cannot_be_empty));
        } else if (password.length() < 4) {
            showErrorDialog(getString(R.string.login_password_short));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Waits 100 ms and clears the module web cache and local data on subscription. Then, on the
     * main thread, it needs a non-blank device id before it shows loading and calls doLogin. A
     * blank id such as "  " opens the permission dialog instead.
     */
    private void login() {
        io.reactivex.Observable.timer(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ModuleWebCacheUtil.clearCache(LoginActivity.this);
                        closeDb();
                    }
                })
                .compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        String deviceId = DeviceInfoUtil.getDeviceId(context);
                        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceId.trim())) {
                            showPermissions();
                        } else {
                            showLoading();
                            doLogin(user);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    // runs the login through the custom aspect's around advice
    private void doLogin(String user) {
        // The state array order (activity, then user, then join point) must match the indices read
        // in DoLoginClosure.run.
        JoinPoint point = Factory.makeJP(DO_LOGIN_PART, this, this, user);
        CustomAspect aspect = CustomAspect.aspectOf();
        Object[] state = {this, user, point};
        // The aspect's around advice decides whether to proceed; the closure calls doLoginBody
        // only if it does.
        aspect.doLogin(new DoLoginClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Takes the user from its argument but reads the password from the activity, and ignores the
     * join point.
     */
    static void doLoginBody(LoginActivity activity, String user, JoinPoint point) {
        LoginBean.getInstance().doLogin(user, activity.password);
    }

    /**
     * Each step has its own try, so a failure clearing the database still lets ServiceBean log
     * out; both errors are only printed.
     */
    private void closeDb() {
        try {
            McDatabaseHelper.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ServiceBean.doLogout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A dialog that cannot be cancelled by back or outside taps. Its positive button calls
     * AppUtil.startInstalledAppDetailsActivity, and its negative button just dismisses it.
     */
    public void showPermissions() {
        AlertDialog d = new AlertDialog.Builder(this)
                .setTitle(com.branoro.wrap.R.string.mc_permissions_title)
                .setMessage(AppUtil.getPermissionsAskMsg())
                .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppUtil.startInstalledAppDetailsActivity(LoginActivity.this);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .create();
        if (null != d) {
            McDialogFragment failDialogFragment = McDialogFragment.newInstance(d);
            failDialogFragment.setCancelable(false);
            failDialogFragment.show(getSupportFragmentManager());
        }
    }

    /**
     * Indexes 0, 1 and 2 set "en", "zh" and "ja". Any other new index updates mLanguage and
     * restarts the screen without calling setLocale.
     */
    private void clickChangeLanguage() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem item) {

                // Tapping the current language does nothing. Otherwise the activity restarts with
                // CLEAR_TASK and NEW_TASK, which replace the builder's default CLEAR_TOP.
                if (mLanguage != index) {
                    mLanguage = index;
                    switch (mLanguage) {
                        case 0://英文
                            LocaleHelper.setLocale(LoginActivity.this, "en");
                            break;
                        case 1://中文
                            LocaleHelper.setLocale(LoginActivity.this, "zh");
                            break;
                        case 2://日文
                            LocaleHelper.setLocale(LoginActivity.this, "ja");
                            break;
                        default:
                            break;
                    }

                    intent(LoginActivity.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK).start();
                    // finish is skipped while face lock is on, because the finish override would
                    // then also open LoginSelectActivity.
                    if (!SettingBean.getInstance().isLockFaceEnable()) {
                        finish();
                    }
                }
            }
        };

        ActionSheet sheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(languages)
                .setCancelableOnTouchOutside(true)
                .setListener(listener).build();
        sheet.show();
    }

    /**
     * A stored lock pattern leads straight to MainActivity, marked as coming from login. Without
     * one, LockActivity opens with mode 1 and force false.
     */
    private void gotoMainActivity() {
        if (!TextUtils.isEmpty(SettingBean.getInstance().getLockPattern())) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", MainFromType.LOGIN);
            startActivity(intent);
        } else {
            LockActivity.intent(this).mode(1).force(false).start();
        }
    }

    /**
     * The field is masked when its method is the stored instance. Toggling sets the method to null
     * for plain text or back to the instance, swaps the eye icon, and puts the cursor at the end.
     */
    private void togglePassword() {
        if (login_password_et.getTransformationMethod() == passwordTransformationMethod) {
            login_pwd_show.setImageResource(R.drawable.ic_visible);
            login_password_et.setTransformationMethod(null);
            login_password_et.setSelection(login_password_et.getEditableText().length());
        } else {
            login_pwd_show.setImageResource(R.drawable.ic_invisible);
            login_password_et.setTransformationMethod(passwordTransformationMethod);
            login_password_et.setSelection(login_password_et.getEditableText().length());
        }
    }

    /**
     * Only ACTION_UP on the three input fields schedules the scroll. Returning false lets the
     * field still handle the touch, so it takes focus as usual.
     */
    private boolean onEditTextTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (v.getId() == R.id.login_username_et
                        || v.getId() == R.id.login_password_et
                        || v.getId() == R.id.login_code_et) {
                    changeScrollView();

                }
                break;
        }
        return false;
    }

    /**
     * After 500 ms it scrolls to a y equal to the view's own height, which ScrollView clamps to
     * its bottom. Binding to DESTROY stops the scroll once the activity is destroyed.
     */
    private void changeScrollView() {
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        login_scrollview.smoothScrollTo(0, login_scrollview.getHeight());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }


    /**
     * Shows the clear button only while the text is non-empty.
     */
    private class LoginTextWatcher implements TextWatcher {

        private View view;
        private int id;
        private ImageButton clear;

        public LoginTextWatcher(View view, ImageButton clear) {
            this.view = view;
            this.id = view.getId();
            this.clear = clear;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                clear.setVisibility(View.INVISIBLE);
            } else {
                clear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * icons[0] is the unfocused drawable and icons[1] the focused one. The hint is a resource id,
     * set at start and kept while focused, so an empty field always says what it takes.
     */
    private class LoginFocusChange implements View.OnFocusChangeListener {
        private EditText editText;
        private ImageButton clearBtn;
        private int[] icons;
        private int hint;

        public LoginFocusChange(EditText editText, ImageButton clearBtn, int[] drawables, int hint) {
            this.editText = editText;
            this.clearBtn = clearBtn;
            this.icons = drawables;
            this.hint = hint;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus, the clear button appears only for non-empty text, and the input icon
            // icons[1] is set. On blur, the button hides whatever the text, and the plain icon and
            // the hint return.
            if (hasFocus) {
                String result = editText.getText().toString();
                if (result.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                }
                editText.setCompoundDrawablesWithIntrinsicBounds(icons[1], 0, 0, 0);
            } else {
                clearBtn.setVisibility(View.INVISIBLE);
                editText.setCompoundDrawablesWithIntrinsicBounds(icons[0], 0, 0, 0);
                editText.setHint(this.hint);
            }
        }
    }

    /**
     * Downloads the captcha for the current user through SystemBean on an io thread, with the name
     * URL-encoded. The image is swapped on the main thread, and any failure shows a toast; the
     * subscription is handed to addDisposable.
     */
    private void clickCodeImg() {
        addDisposable(Flowable.fromCallable(new Callable<Drawable>() {
            @Override
            public Drawable call() throws Exception {
                String url = "/user/captcha?username=" + Uri.encode(user) + "&appKey=YOUR_APP_KEY&imageWidth=500&imageHeight=200";
                return SystemBean.getInstance().downloadUrl(url);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Drawable>() {
                    @Override
                    public void accept(Drawable drawable) throws Exception {
                        login_img_code.setImageDrawable(drawable);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastBean.getInstance().showToast("刷新验证码失败");
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for this request code opens MainActivity marked as coming from login, and
        // then finishes this screen.
        if (requestCode == LOGIN_REQUEST_FOR_RECOGNIZE) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", MainFromType.LOGIN);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sticky, so the last posted AuthEvent is delivered as soon as this subscriber registers.
     * Priority 6 orders it among other subscribers of the same event.
     */
    @Subscribe(priority = 6, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AuthEvent authEvent) {
        // Every handled case hides loading. Failure and kick both clear application data after
        // showing the message, and a connect failure also disconnects the IM client. Other types
        // change nothing here.
        switch (authEvent.getAuthType()) {
            case LOGIN_SUCCESS:
                hideLoading();
                gotoMainActivity();
                finish();
                break;
            case LOGIN_FAILED:
                hideLoading();
                showErrorDialog(ErrorTipBean.getAuthErrMsg(authEvent));
                application.clearData();
                break;
            case NETWORK_ERROR:
                hideLoading();
                showErrorDialog(getString(com.solrorix.dc.R.string.mc_tip_net_unavailable));
                break;
            case CONNECT_FAILED:
                hideLoading();
                MIMClient.disconnect();
                showErrorDialog(getString(com.solrorix.dc.R.string.mc_tip_net_connect_server_error));
                break;
            case KICKED:
                hideLoading();
                showErrorDialog(ErrorTipBean.getAuthErrMsg(authEvent));
                application.clearData();
                break;
        }
        // Logs the type name for every event, handled or not.
        MLog.d("Login#onEvent " + authEvent.getAuthType().name());
    }

    public void showErrorDialog(int msg) {
        showErrorDialog(getString(msg));
    }

    /**
     * Logs every message, but shows the dialog only when isResumedState returns true; otherwise
     * the message only reaches the log.
     */
    public void showErrorDialog(String msg) {
        MLog.e("error:" + msg);
        if (isResumedState()) {
            AlertDialog errorDialog = new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.ok, null).setCancelable(false).create();
            if (null != errorDialog) {
                McDialogFragment errorFragment = McDialogFragment.newInstance(errorDialog);
                errorFragment.setCancelable(false);
                errorFragment.show(getSupportFragmentManager());
            }
        }
    }

    /**
     * Runs only while showGuide is true, and stores the flag before showing, so later launches of
     * the screen skip the guide.
     */
    public void showHighLight() {
        if (showGuide) {
            ConfigBean.getInstance().config("show_first_login_guide", true);
            // The first target is found by resource name; if no "new_staff" id exists,
            // getIdentifier returns 0.
            int id = getResources().getIdentifier("new_staff", "id", getPackageName());
            mHighLight = new HighLight(LoginActivity.this)
                    .autoRemove(false)
                    .intercept(true)
                    .enableNext()
                    .addHighLight(id, R.layout.layout_new_staff_tips, new OnBaseCallback() {
                        @Override
                        public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                            // Centres a 300 dp tip on the target. With rectF.right 400, width 100
                            // and 300 dp as 600 px, the left margin is 400 - 50 - 300 = 50, and
                            // the top sits 300 px above the target's top.
                            int widthSize = ScreenUtil.dip2px(LoginActivity.this, 300);
                            marginInfo.leftMargin = rectF.right - rectF.width() / 2 - widthSize / 2.0F;
                            marginInfo.topMargin = rectF.top - widthSize / 2.0F;
                        }
                    }, new OvalLightShape(0, 0, 15))
                    .addHighLight(R.id.login_can_not, R.layout.layout_forget_password_tips, new OnBaseCallback() {
                        @Override
                        public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                            // The second tip starts at the link's right edge, and its bottom
                            // margin is the link's height plus the given bottom margin.
                            marginInfo.leftMargin = rectF.right;
                            marginInfo.bottomMargin = rectF.height() + bottomMargin;
                        }
                    }, new OvalLightShape(0, 0, 15));
            mHighLight.show();
        }
    }

    /**
     * Moves to the next highlight while one is showing and more remain, and otherwise removes the
     * guide; does nothing until showHighLight has built it.
     */
    public void clickKnown(View v) {
        if (null == mHighLight) return;
        if (mHighLight.isShowing() && (mHighLight.isNext())) {
            mHighLight.next();
        } else {
            mHighLight.remove();
        }
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // Handles only MAM logins; other login types ignore this event. On success it initialises
        // MapSDK with the same base as provideRetrofit and goes to MainActivity even if that init
        // throws. On failure it shows the event's message or a default one.
        if (LoginBean.loginType == LoginType.MAM) {
            hideLoading();
            if (event.getState() == MdEvent.Status.Success) {
                try {
                    MapSDK.init("https://portal.example/" + "/mam-api/");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from", MainFromType.LOGIN);
                startActivity(intent);
                finish();
            } else {
                if (!TextUtils.isEmpty(event.getMsg())) {
                    showErrorDialog(event.getMsg());
                } else {
                    showErrorDialog(com.branoro.wrap.R.string.error_login_failed);
                }
            }
        }
    }

    /**
     * Every finish, including after a successful login, also opens LoginSelectActivity with a
     * slide when face lock is enabled.
     */
    @Override
    public void finish() {
        super.finish();
        if (SettingBean.getInstance().isLockFaceEnable()) {
            startActivity(new Intent(context, LoginSelectActivity.class));
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }
}
