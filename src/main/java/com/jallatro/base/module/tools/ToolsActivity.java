/*
 * Entry screen for the operations tools. Each button opens one of the tool screens in this package
 * or the map demo, and the back button closes the screen. start() reaches this screen by router
 * path, which must match the @Route path on the class. Debug builds also show a test section with
 * a prefilled URL field, whose button opens the entered URL in WebHtmlActivity.
 */
package com.jallatro.base.module.tools;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.ui.WebHtmlActivity;
import com.jallatro.base.thridparty.location.BaseMapDemoActivity;

@Route(name = "开发工具入口页面", path = "/base/tools/activity/tools")
public class ToolsActivity extends BaseActivity implements View.OnClickListener {


    public static void start() {
        // The path string must stay equal to the @Route path above, or the router will not find
        // this activity.
        ARouter.getInstance().build("/base/tools/activity/tools").navigation();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.tools_main;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {


        // Only debug builds make the test section visible and fill in a default URL. Otherwise the
        // section and field keep whatever the layout gives them.
        if (FrameworkInitializer.isDebug()) {
            findViewById(R.id.testH5Layout).setVisibility(View.VISIBLE);

            EditText mUrl = findViewById(R.id.url);
            mUrl.setText("http://192.168.1.11:10080/h5/third-party-hybrid/");
        }


        ((TextView) findViewById(R.id.title)).setText("运营小工具");

    }

    @Override
    protected void initEvents() {
        findViewById(R.id.getWifi).setOnClickListener(this);
        findViewById(R.id.getBean).setOnClickListener(this);
        findViewById(R.id.getLocationInfo).setOnClickListener(this);
        findViewById(R.id.getSmsCode).setOnClickListener(this);
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.getNfcInfo).setOnClickListener(this);
        findViewById(R.id.testH5JS).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View view) {

        // One Intent is created up front and given a target class by the matching branch. The back
        // and test branches leave it unused.
        Intent intent = new Intent();

        int id = view.getId();
        if (id == R.id.getWifi) {
            intent.setClass(this, ShowWifiInfoActivity.class);
            startActivity(intent);
        } else if (id == R.id.getBean) {
            intent.setClass(this, ShowBeaconActivity.class);
            startActivity(intent);

        } else if (id == R.id.getLocationInfo) {
            intent.setClass(this, BaseMapDemoActivity.class);
            startActivity(intent);
        } else if (id == R.id.getSmsCode) {
            intent.setClass(this, ShowTelCaptchasActivity.class);
            startActivity(intent);
        } else if (id == R.id.getNfcInfo) {
            intent.setClass(this, BleForNfcActivity.class);
            startActivity(intent);
        } else if (id == R.id.LButton) {
            finish();
        } else if (id == R.id.testH5JS) {

            // The URL is read at tap time, so edits to the prefilled value take effect. An empty
            // field shows a message instead, and the same string is passed as both arguments of
            // WebHtmlActivity.navigation.
            EditText mUrl = findViewById(R.id.url);

            String url = mUrl.getText().toString();

            if (!TextUtils.isEmpty(url)) {
                WebHtmlActivity.navigation(this, url, url);
            } else {
                show("地址为空");
            }

        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }
}
