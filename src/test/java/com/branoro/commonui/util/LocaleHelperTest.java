package com.branoro.commonui.util;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;

import com.branoro.ConnectApplication;
import com.branoro.activity.LoginActivity;
import com.branoro.activity.SplashActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.R;
import com.branoro.fragment.ScreensRig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The language chosen on the login screen the app's start opens is kept, and the login screen it
 * opens anew speaks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class LocaleHelperTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void theChosenLanguageIsKeptAndScreensOpenedAfterwardsUseIt() throws Exception {
        // not the first start of this build: no guide
        ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ScreensRig.loginScreenStarted(splash)).setup().get();
        assertEquals("Back", login.getString(R.string.common_back));

        login.findViewById(com.solrorix.dc.R.id.login_language).performClick();
        ScreensRig.await("the languages", () -> {
            Dialog sheet = ShadowDialog.getLatestDialog();
            return sheet == null ? null : ScreensRig.findText(sheet.getWindow().getDecorView(), "简体中文");
        }).performClick();
        Intent again = ScreensRig.nextStarted(login);
        assertEquals("zh", LocaleHelper.getLanguage(RuntimeEnvironment.getApplication()));
        LoginActivity chinese = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        assertEquals("返回", chinese.getString(R.string.common_back));
    }
}
