/*
 * Shows a web page in a WebView under a title and, for users holding a privacy role, a row of
 * agree/disagree buttons. onCreate reads the intent extras, creates the main-thread handler, shows
 * a loading dialog, then sets up and loads the page. The dialog is hidden when loading reaches 100
 * percent or when the activity pauses. All loading-dialog work is posted to mainHandler, so the
 * shared mDialog field is only touched on the main thread. Confirming a disagreement sends
 * setAgree to the server and, on success, finishes with result code BIND_PRIVACY.
 */
package com.branoro.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.http.result.Result;
import com.branoro.bean.MamServerListBean;
import com.branoro.bean.ToastBean;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.fragment.McDialogFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.rest.result.AgreeResult;
import com.branoro.widget.SimpleConfirmDialog;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.ThemeAspect;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class WebActivity extends McBaseActivity implements View.OnClickListener{
    /**
     * Intent extra keys read by injectExtras; any key that is absent leaves its field at the
     * default (null url and title, false privacy).
     */
    public static final String URL_EXTRA = "url";
    public static final String TITLE_EXTRA = "title";
    public static final String PRIVACY = "privacy";

    @BindView(R.id.web_view)
    WebView web_view;
    @BindView(R.id.ll_btn)
    LinearLayout ll_btn;
    @BindView(R.id.tvAgree)
    TextView tvAgree;
    @BindView(R.id.tvDisagree)
    TextView tvDisagree;

    /**
     * Role names looked up in the IM user's privileges to decide whether the button row is shown.
     */
    public static final String MEIXIN_ROLE_USER_INFO_PRIVACY ="ROLE_USER_INFO_PRIVACY";
    public static final String MIDEALINK_ROLE_USER_INFO_PRIVACY = "ROLE_USER_INFO_PRIVACY_MIDEALINK";
    /**
     * Result code handed back to the caller once the server has accepted the user's disagreement.
     */
    private static final int BIND_PRIVACY = 2;
    private String url;
    private String title;
    private boolean isPrivacy=false;

    /**
     * Static join point describing the execution of onCreate; it is filled in by ajc$preClinit in
     * the class initializer before any instance exists.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("WebActivity.java", WebActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "com.branoro.activity.WebActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 83);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The join point is built before super.onCreate so that the finally block can pass it to
        // ThemeAspect.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, savedInstanceState);
        // The try/finally makes sure the theme call runs even if any creation step throws.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_web);
            ButterKnife.bind(this);
            injectExtras();
            // mainHandler must exist before the next line, because showLoading posts through it
            // and would fail on a null handler.
            mainHandler = new Handler(Looper.getMainLooper());
            showLoading(true);
            afterView();
        } finally {
            // apply the activity theme once creation has run
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }

    /**
     * Reads only the keys that are present, so a missing bundle or key keeps the current field
     * value.
     */
    private void injectExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(TITLE_EXTRA)) {
                this.title = bundle.getString(TITLE_EXTRA);
            }
            if (bundle.containsKey(URL_EXTRA)) {
                this.url = bundle.getString(URL_EXTRA);
            }
            if (bundle.containsKey(PRIVACY)) {
                this.isPrivacy = bundle.getBoolean(PRIVACY);
            }
        }
    }

    private void afterView() {
        getCustomActionBar().setTitle(title);
        if (isPrivacy){
            ll_btn.setVisibility(View.VISIBLE);
        }else {
            ll_btn.setVisibility(View.GONE);
        }
        // Whatever the privacy extra set above, the button row ends up visible only when IM user
        // info exists and its roles contain either privacy role name; otherwise it is hidden.
        if(MIMClient.getIMUserInfo() != null){
            List<String> roles = MIMClient.getIMUserInfo().getPrivileges().getRoles();
            if (roles.contains(MEIXIN_ROLE_USER_INFO_PRIVACY) || roles.contains(MIDEALINK_ROLE_USER_INFO_PRIVACY)){
                ll_btn.setVisibility(View.VISIBLE);
            }else {
                ll_btn.setVisibility(View.GONE);
            }
        }else {
            ll_btn.setVisibility(View.GONE);
        }
        tvDisagree.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs starting with "http" (which covers https) are loaded in this same
                // WebView.
                if(!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    view.loadUrl(url);
                }
                // Returning true means the WebView never handles a link itself, so links with any
                // other scheme, and empty ones, simply go nowhere.
                return true;
            }
        });
        web_view.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 marks a finished load, which closes the dialog opened in onCreate.
                if(newProgress == 100) {
                    hideLoading();
                }

            }
        });
        web_view.loadUrl(url);
    }

    @Override
    public void showLoading() {
        showLoading(true);
    }

    protected Handler mainHandler;

    /**
     * 进度条实例*
     */
    private Dialog mDialog;

    @Override
    public void showLoading(final boolean cancel) {
        // Posting keeps all dialog work on the main thread; the finishing check skips showing a
        // window for an activity that is closing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // A dialog that is already showing is dismissed and replaced, so at most one
                    // loading dialog exists at a time.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (mDialog == null) {
                        mDialog = DialogUtil.showDialog(WebActivity.this);
                    }
                    if (mDialog != null && !mDialog.isShowing()) {
                        // A reused SimpleConfirmDialog may have been left on a different view, so
                        // it is switched back to its first child before being shown.
                        if(mDialog instanceof SimpleConfirmDialog) {
                            SimpleConfirmDialog simpleConfirmDialog = (SimpleConfirmDialog)mDialog;
                            if(simpleConfirmDialog.getmViewSwitcher().getDisplayedChild() != 0){
                                simpleConfirmDialog.getmViewSwitcher().setDisplayedChild(0);
                            }
                        }
                        // The same flag decides both back-button and outside-touch cancelling;
                        // showLoading() passes true.
                        mDialog.setCancelable(cancel);
                        mDialog.setCanceledOnTouchOutside(cancel);
                        mDialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void hideLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The field is cleared after dismissing so the next showLoading builds a fresh
                // dialog.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes any loading dialog when the page leaves the foreground.
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        // Only the disagree button has a case here; any other id falls through with no effect.
        switch (v.getId()){
            case R.id.tvDisagree:
                android.support.v7.app.AlertDialog alertDialog = new AlertDialog.Builder(this).
                        setMessage(R.string.setting_about_disagree_message).
                        setNegativeButton(R.string.cancel, null).
                        setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the disagreement with version "1.0" and agree=false,
                                // running the request on the io scheduler.
                                MamServerListBean
                                        .provideMamServerClient(activity)
                                        .setAgree("1.0", false)
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new MapObserver<Result<AgreeResult>>() {
                                            @Override
                                            public void onSuccess(Result<AgreeResult> agreeResultResult) throws Exception {
                                                // The activity only finishes when the server reports
                                                // success; a null or unsuccessful result leaves the
                                                // page open.
                                                if (agreeResultResult != null && agreeResultResult.isSuccess()) {
                                                    setResult(BIND_PRIVACY);
                                                    finish();
                                                }
                                            }

                                            @Override
                                            public void onFailed(Throwable e) {
                                                // McObserver already shows a failure's message; one
                                                // without a message gets the generic text here.
                                                if (TextUtils.isEmpty(e.getMessage())) {
                                                    ToastBean.getInstance().showToast(com.branoro.wrap.R.string.mc_exception_server);
                                                }
                                            }
                                        });
                            }
                        })
                        .create();
                if(alertDialog != null){
                    // The alert is wrapped in McDialogFragment and shown through the support
                    // fragment manager.
                    McDialogFragment.newInstance(alertDialog)
                            .show(getSupportFragmentManager());
                }
                break;

        }
    }
}
