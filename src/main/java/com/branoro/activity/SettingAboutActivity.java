/*
 * Shows an about screen with the app version, logo and policy links, and runs an in-app update
 * flow. On creation, afterViews fills the labels, sizes the hidden QR image once layout is known,
 * wires the click handlers and starts checkForUpgrade. A successful check stores its result in
 * mNewVersionInfo and passes at once through update to clickVersionUpdate, with toasts off.
 * Tapping the version row runs clickVersionUpdate again with toasts on; accepting its dialog
 * starts a download and a progress dialog that onEvent advances, closes and follows with an
 * install. The privacy link opens either a bundled page, whose OK or code 2 result is passed to
 * this screen's caller, or an external web page.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.drarezo.http.result.Result;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DiffBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.RadialProgressWidget;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.error.MapRestErrorHandler;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.utils.BuildConfigHelper;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * 关于美信
 */

public class SettingAboutActivity extends McBaseActivity implements View.OnClickListener {

  /**
   * Package names for which the privacy link opens a bundled asset page instead of the configured
   * URL; each is compared with getPackageName in clickNavPoliciesTwo.
   */
  private static final String MEI_XIN_PACKAGE = "com.branoro.mission.test";
  private static final String MEI_XIN_RELEASE_PACKAGE = "com.branoro.connect";
  private static final String MIDEA_LINK_RELEASE_PACKAGE = "com.branoro.map.en";
  private static final String MIDEA_LINK_TEST_PACKAGE = "com.branoro.midealink.sit";
  /**
   * Request code for the bundled privacy page; onActivityResult does not check it, so its
   * result-code handling applies to any activity this screen starts for a result.
   */
  private static final int BIND_PRIVACY = 2;
  @BindView(R.id.setting_about_current_version)
  TextView setting_about_current_version;
  @BindView(R.id.chain_qrcode_right_arrow)
  View chain_qrcode_right_arrow;
  @BindView(R.id.setting_about_qrcode_layout)
  View setting_about_qrcode_layout;
  @BindView(R.id.layout_chain_qrcode)
  View layout_chain_qrcode;
  @BindView(R.id.img_chain_qrcode)
  ImageView img_chain_qrcode;
  @BindView(R.id.setting_about_version)
  TextView setting_about_version;
  @BindView(R.id.setting_about_new_version_introduction_layout)
  LinearLayout setting_about_new_version_introduction_layout;

  @BindView(R.id.setting_about_feedback_layout)
  LinearLayout setting_about_feedback_layout;
  /**
   * Download progress dialog, created in the update dialog's OK handler and read by onEvent; null
   * until the first download starts, and replaced on each new download.
   */
  private Dialog mProgressDialog;

  @BindView(R.id.about_logo)
  ImageView about_logo;

  @BindView(R.id.setting_about_version_ll)
  View setting_about_version_ll;
  @BindView(R.id.setting_about_new_version_introduction)
  View setting_about_new_version_introduction;

  @BindView(com.branoro.R.id.actionbar_back)
  View actionbar_back;

  @BindView(R.id.nav_policies)
  View nav_policies;

  MapRestErrorHandler mMapRestErrorHandler;

  String setting_about;
  /**
   * Latest version from the update check; clickVersionUpdate treats null as still checking, and it
   * stays null until onSuccess runs or if the response has no latest version.
   */
  private VersionInfo mNewVersionInfo;

  public boolean isNoActionBar() {
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so the value is already set when the base class's onCreate
    // runs.
    this.noActionBar = isNoActionBar();
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    // Binding must follow setContentView, because the generated binding looks up required views in
    // the inflated layout and throws if one is absent; afterViews relies on the bound fields.
    ButterKnife.bind(this);
    setting_about = getString(R.string.setting_about);
    afterViews();
  }

  private int getLayoutId() {
    return R.layout.activity_setting_about;
  }

  void afterViews() {

    mMapRestErrorHandler = MapRestErrorHandler.getInstance(this);
    setting_about_version.setText(URL.APP_VERSION);//get app version
    //init data
    setLatestVersion("");
    checkForUpgrade();
    setting_about_new_version_introduction_layout.setVisibility(View.VISIBLE);
    setting_about_qrcode_layout.setVisibility(View.GONE);

    String appName = getString(R.string.connect);
    // The format resource receives two arguments in this order: the app name, then the version.
    String localeCurrentVersion = getString(R.string.mc_setting_about_current_version, appName, URL.APP_VERSION);
    setting_about_current_version.setText(localeCurrentVersion);

    // Sizes the QR image only after a layout pass, since width and height read as zero before
    // layout.
    layout_chain_qrcode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Removed at once so the sizing runs a single time rather than on every later layout.
        layout_chain_qrcode.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int w = layout_chain_qrcode.getWidth();
        int h = layout_chain_qrcode.getHeight();
        // QR code takes 9/10 of the shorter side
        int max = w < h ? w : h;
        // Example: w=400, h=600 gives max=400, then 400*9/10=360, so the image becomes 360x360;
        // integer division rounds down.
        max = max * 9 / 10;
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) img_chain_qrcode.getLayoutParams();
        fl.width = fl.height = max;
        img_chain_qrcode.setLayoutParams(fl);

        // Hidden only after measuring, because a view that is GONE during layout would measure
        // 0x0.
        layout_chain_qrcode.setVisibility(View.GONE);
      }
    });
    // Rounds the logo's corners with radius 30 and no margin.
    GlideApp.with(this)
            .load( DiffBean.getInstance().getAboutLogo())
            .transform(new RoundedCornersTransformation(30,0))
            .into(about_logo);



    setting_about_version_ll.setOnClickListener(this);
    setting_about_new_version_introduction.setOnClickListener(this);
    actionbar_back.setOnClickListener(this);
    findViewById(R.id.nav_policies_1).setOnClickListener(this);
    findViewById(R.id.nav_policies_2).setOnClickListener(this);

    // Policy group visibility first follows the access flag; the check below can still hide it,
    // since it runs afterwards.
    refreshAccess();



    // With no service policy URL the whole policy group is hidden, whatever refreshAccess decided.
    if (TextUtils.isEmpty(BuildConfigHelper.string("APP_SERVICE_POLICY_URL"))){//用户协议
      findViewById(R.id.nav_policies).setVisibility(View.GONE);
    }

    // With no privacy URL only the second link is hidden; the group and the first link keep the
    // state set above.
    if (TextUtils.isEmpty(BuildConfigHelper.string("APP_PRIVACY_POLICY_URL"))){
      findViewById(R.id.nav_policies_2).setVisibility(View.GONE);
    }

  }

  private void refreshAccess() {
    // Reads the me_policies flag from the stored access data and shows or hides the policy group
    // to match.
    if(UserAppAccessBean.getInstance().getLocalAccessBool(R.bool.me_policies)){
      nav_policies.setVisibility(View.VISIBLE);
    }else {
      nav_policies.setVisibility(View.GONE);
    }
  }

  /**
   * 版本升级
   *
   * @param b 是否提示
   */


  void clickVersionUpdate(boolean b) {

    // Three outcomes. If the info is still null (check pending, skipped or failed), a checking
    // toast appears only when b is true. If there is no newer version, an up-to-date toast appears
    // only when b is true. A newer version always opens the update dialog, so with b false nothing
    // visible happens unless there is an update.
    if(mNewVersionInfo!=null){
      if(mNewVersionInfo.hasNewVersion()){ // has new version
        // Dialog text is the formatted version notice, followed by the release note on the next
        // line.
        String content = getString(R.string.tips_version_update, mNewVersionInfo.getVersion());
        String releaseNote = mNewVersionInfo.getReleaseNote();
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_tips)
                .setMessage(content + "\n" + releaseNote)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    // File name is a fixed prefix, then the version, then .apk; for example,
                    // version 2.1 ends in 2.1.apk. The file is saved under URL.CACHE_PATH.
                    String apkName = "MideaConnect" + mNewVersionInfo.getVersion() + ".apk";
                    final BaseDownloadTask task = MapSDK.getUpdateAppTask(URL.getDownloadUrl(mNewVersionInfo.getBundle()), URL.CACHE_PATH, apkName);
                    // The progress dialog is created and shown before the task starts, so onEvent
                    // can find it when progress arrives.
                    mProgressDialog = DialogUtil.showRadialProgressDialog(activity, mNewVersionInfo.getVersion());
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    // A forced update makes the dialog non-cancelable by back; touching outside
                    // never cancels it.
                    mProgressDialog.setCancelable(!mNewVersionInfo.isForceUpdate());//强制升级，不允许取消下载
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                      @Override
                      public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the dialog pauses the download rather than discarding the
                        // task.
                        task.pause();
                      }
                    });
                    mProgressDialog.show();
                    task.start();
                  }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();

      }else if(b){
        ToastBean.getInstance().showToast(R.string.setting_about_is_latest_version);
      }
    }else if(b){
      ToastBean.getInstance().showToast(R.string.setting_about_getting_new_version_tips);
    }
  }

  void clickNewVersion() {
    GuidePageActivity.intent(this).start();
  }


  void checkForUpgrade() {
    // The update check runs only when a last-login uid is stored in config; otherwise
    // mNewVersionInfo stays null and the label stays empty.
    if(!TextUtils.isEmpty(ConfigBean.getInstance().get("sys_last_login_uid"))){
      // The request runs on an IO thread and its results come back on the main thread, where views
      // can be touched. The subscription is dropped at DESTROY, so no callback arrives after the
      // activity is destroyed.
      MapSDK.provideMapRestClient(context).checkUpdate()
        .subscribeOn(Schedulers.io())
        .compose(this.<Result<CheckUpdate>>bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new MapObserver<Result<CheckUpdate>>() {
          @Override
          public void onSuccess(Result<CheckUpdate> result) throws Exception {
            // A null latest version is stored as is and leads to the newest-version label.
            mNewVersionInfo = result.getData().getLatestVersion();
            if (mNewVersionInfo != null && mNewVersionInfo.hasNewVersion()) {
              setLatestVersion(mNewVersionInfo.getVersion());

            } else {
              setLatestVersion(getString(R.string.mc_hit_newest_version));
            }

            // Offers the update right away; because b is false, no toast appears when there is
            // none.
            update();
          }

          @Override
          public void onFailed(Throwable e) {
            // Failure is only logged, and the version label stays empty.
            MLog.e(e);
          }
        });
    }
  }

  @Override
  public void onClick(View view) {
    // One listener serves five views; clicks from other ids are ignored.
    switch (view.getId()) {
      case com.branoro.R.id.actionbar_back:
        finish();
        break;
      case R.id.setting_about_version_ll:
        clickVersionUpdate(true);
        break;
      case R.id.setting_about_new_version_introduction:
        clickNewVersion();
        break;
      case R.id.nav_policies_1:
        clickNavPoliciesOne();
        break;
      case R.id.nav_policies_2:
        clickNavPoliciesTwo();
        break;
    }
  }
  private void clickNavPoliciesOne(){
    // Opens the configured service policy URL in the shared web screen.
    WebHelper.intent(this).from(From.WEB).url(BuildConfigHelper.string("APP_SERVICE_POLICY_URL")).shareRange(-100).start();
  }
  private void clickNavPoliciesTwo(){
    // The branch is chosen by comparing this app's package name with the four constants.
    if(getPackageName().equals(MEI_XIN_PACKAGE) || getPackageName().equals(MEI_XIN_RELEASE_PACKAGE) || getPackageName().equals(MIDEA_LINK_TEST_PACKAGE)|| getPackageName().equals(MIDEA_LINK_RELEASE_PACKAGE)){
      String language = LocaleHelper.getLanguage(activity);
      String url = null;
      // Only the language code is compared, so any locale whose language is zh gets the Chinese
      // page; all others get the English one.
      if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), language)){
        url = "file:///android_asset/privacy-zh.html"  ;
      } else {
        url = "file:///android_asset/privacy-en.html";
      }
      Intent intent = new Intent(this, WebActivity.class);
      intent.putExtra("url",url);
      intent.putExtra("title",getString(R.string.setting_about_privacy_policy));
      intent.putExtra("privacy",true);
      // Started for a result so that a choice made on the privacy page can close this screen too;
      // see onActivityResult.
      startActivityForResult(intent, BIND_PRIVACY);
    }else{
      WebHelper.intent(this).from(From.WEB).url(BuildConfigHelper.string("APP_PRIVACY_POLICY_URL")).shareRange(-100).start();
    }
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // OK and the custom code 2 are passed on to this screen's caller before it closes; any other
    // result, such as a cancel, keeps the screen open.
    if(resultCode == Activity.RESULT_OK){
      setResult(Activity.RESULT_OK);
      finish();
    }else if(resultCode == 2){
      setResult(2);
      finish();
    }
  }
  void update() {
    // Called after a successful check, so b is false and only a real update shows anything.
    clickVersionUpdate(false);
  }

  void setLatestVersion(String version) {
    setting_about_version.setText(version);

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(MdEvent.RefreshAppUpdateProgressEvent event) {
    // Integer.MIN_VALUE marks a failed download: the dialog closes and nothing is installed.
    if (event.getProgress() == Integer.MIN_VALUE) {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
      }

      MLog.d("download fail");
    } else if (event.getProgress() <= 100) {
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
        RadialProgressWidget radialview = (RadialProgressWidget) mProgressDialog.findViewById(com.branoro.R.id.radial_view);
        radialview.setCurrentValue(event.getProgress());
        radialview.postInvalidate();
      }
    } else {
      // Any value above 100 means the download finished: the dialog closes and the file at
      // event.getPath() goes to the installer.
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
      }

      MLog.d("download complete");
      MLog.d(event.getPath());

      SystemUtil.installApk(this.activity, event.getPath());
    }
  }

  @Override
  protected void onResume() {
    // The status bar takes this screen's colour while it is in front; onPause restores the shared
    // title colour before another screen takes over.
    super.onResume();
    //更新对应的状态栏颜色
    updateStateBar(getResources().getColor(R.color.setting_about_status_bar));
  }

  @Override
  protected void onPause() {
    super.onPause();
    //恢复状态栏颜色
    updateStateBar(getResources().getColor(com.branoro.wrap.R.color.session_title_bg));
  }

  //颜色由单一变为黑。白
  protected void updateStateBar(int color) {
    // White needs dark status icons, which the light-status-bar flag gives only from API 23 (M);
    // below that, a white colour leaves the bar unchanged.
    if(color==Color.WHITE){
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        try {
          if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // Drawing system bar backgrounds and clearing translucency are both needed for
            // setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(color==0)
              window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            else window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(Color.BLACK);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }else{
      // Colours other than white need no icon change and are applied from API 21.
      try {
        if (Build.VERSION.SDK_INT >= 21) {
          Window window = activity.getWindow();
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
          // Colour 0 (fully transparent) lets content lay out under the status and navigation
          // bars; any other colour keeps only stable layout.
          if(color==0)
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
          else window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
          window.setStatusBarColor(color);
          // The navigation bar is set to black in every case.
          window.setNavigationBarColor(Color.BLACK);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }
}
