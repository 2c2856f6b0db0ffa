/*
 * Shows the privacy terms as a full-screen popup over the activity's content view and sends the
 * user's choice to the server through setAgree. A WebView shows a bundled page picked by the app
 * language. Agree dismisses the popup and reports acceptance. Disagree asks for confirmation in a
 * dialog, then reports refusal and, if the server succeeds, logs out and runs the same logout
 * cleanup as LockBean.clickOtherLogin.
 */
package com.branoro.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarezo.http.result.Result;
import com.branoro.ConnectApplication;
import com.branoro.bean.LoginBean;
import com.branoro.bean.MamServerListBean;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.rest.result.AgreeResult;
import com.solrorix.dc.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PopupUtil {

    public static void showPrivacyPopup(Activity activity) {
        // The empty observable completes at once, so doOnTerminate serves only to run the popup
        // setup on the main thread.
        Observable.empty()
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        View view = LayoutInflater.from(activity).inflate(R.layout.view_privacy_clause_dialog, null);
                        // The last argument, false, keeps the popup unfocusable.
                        final PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
                        Window window = activity.getWindow();
                        // Without a window there is no content view to anchor to, so nothing is
                        // shown.
                        if (window == null) return;
                        View parentView = window.findViewById(android.R.id.content);
                        WebView webview = view.findViewById(com.branoro.R.id.webview);
                        TextView tvDisAgree = view.findViewById(R.id.tvDisagree);
                        TextView tvAgree = view.findViewById(R.id.tvAgree);
                        WebSettings webSettings = webview.getSettings();
                        // JavaScript is enabled for the bundled privacy pages.
                        webSettings.setJavaScriptEnabled(true);
                        webview.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Always returning true keeps navigation inside this WebView: http
                                // and https links load here, and every other scheme is dropped.
                                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                                    view.loadUrl(url);
                                }
                                return true;
                            }
                        });
                        webview.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onProgressChanged(WebView view, int newProgress) {
                            }
                        });
                        webview.setHorizontalScrollBarEnabled(false);
                        webview.setVerticalScrollBarEnabled(false);
                        // A language equal to the language code of Locale.SIMPLIFIED_CHINESE loads
                        // the Chinese page; any other value loads the English one.
                        String language = LocaleHelper.getLanguage(activity);
                        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), language)) {
                            webview.loadUrl("file:///android_asset/privacy-zh.html");
                        } else {
                            webview.loadUrl("file:///android_asset/privacy-en.html");
                        }

                        mPopupWindow.setOutsideTouchable(true);
                        // PopupWindow needs a background for outside touches to be handled on
                        // older Android versions, so setOutsideTouchable can take effect.
                        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        // If the activity lacks window focus at this moment, the popup is built
                        // but never displayed, and the listeners below are attached to a view that
                        // is not shown.
                        if (activity.hasWindowFocus()) {
                            mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                        }

                        tvDisAgree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Disagreeing takes effect only after the positive button is
                                // pressed; cancel leaves the popup up.
                                AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(R.string.setting_about_disagree_message)
                                        .setNegativeButton(R.string.cancel, null)
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (mPopupWindow != null) {
                                                    mPopupWindow.dismiss();
                                                }
                                                // Refusal is sent on the io scheduler with the same
                                                // version argument as acceptance.
                                                MamServerListBean.provideMamServerClient(activity).setAgree("1.0", false).subscribeOn(Schedulers.io()).subscribe(new MapObserver<Result<AgreeResult>>() {
                                                    @Override
                                                    public void onSuccess(Result<AgreeResult> agreeResultResult) throws Exception {
                                                        // Only a successful response logs the user out; on
                                                        // failure nothing else happens, and the popup stays
                                                        // dismissed.
                                                        if (agreeResultResult != null && agreeResultResult.isSuccess()) {
                                                            LoginBean.getInstance().doLogoutImmediately(new LoginBean.LogoutListener() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    // After logout succeeds, a LogoutEvent is posted,
                                                                    // and analytics, mail config and any video
                                                                    // conference are cleared.
                                                                    EventBus.getDefault().post(new LogoutEvent());
                                                                    Countly.sharedInstance().logout();
                                                                    ConnectApplication.getInstance().setMailConfig(null);
                                                                    ConferenceUtil.exitVideoConference();
                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailed(Throwable throwable) {
                                                    }
                                                });
                                            }
                                        }).create();
                                if (dialog != null) {
                                    // The cast requires the activity to be a FragmentActivity,
                                    // because the dialog is shown through McDialogFragment.
                                    McDialogFragment.newInstance(dialog).show(((FragmentActivity) activity).getSupportFragmentManager());
                                }
                            }
                        });
                        tvAgree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismisses the popup only if it is still showing; the agreement
                                // is reported either way.
                                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                    mPopupWindow.dismiss();
                                }
                                // Acceptance is sent on the io scheduler, and its result changes
                                // nothing on screen.
                                MamServerListBean.provideMamServerClient(activity).setAgree("1.0", true).subscribeOn(Schedulers.io()).subscribe(new MapObserver<Result<AgreeResult>>() {
                                    @Override
                                    public void onSuccess(Result<AgreeResult> agreeResultResult) throws Exception {
                                        if (agreeResultResult != null && agreeResultResult.isSuccess()) {

                                        }
                                    }

                                    @Override
                                    public void onFailed(Throwable throwable) {

                                    }
                                });
                            }
                        });
                    }
                }).subscribe();

    }

}
