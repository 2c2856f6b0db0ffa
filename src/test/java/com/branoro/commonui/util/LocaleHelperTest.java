package com.branoro.commonui.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.branoro.commonui.R;
import com.branoro.commonui.TestCommonApplication;
import com.branoro.commonui.activity.BaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestCommonApplication.class)
public class LocaleHelperTest {

    public static class AnyScreen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }
    }

    private final Locale systemLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(systemLocale);
    }

    @Test
    public void theChosenLanguageIsKeptAndScreensOpenedAfterwardsUseIt() {
        Application app = RuntimeEnvironment.getApplication();

        LocaleHelper.setLocale(app, "zh");
        assertEquals("zh", LocaleHelper.getLanguage(app));
        assertEquals("zh", com.branoro.common.sdk.util.LocaleHelper.getLanguage(app));
        AnyScreen chinese = Robolectric.buildActivity(AnyScreen.class).setup().get();
        assertEquals("返回", chinese.getString(R.string.common_back));

        LocaleHelper.setLocale(app, "en");
        assertEquals("en", LocaleHelper.getLanguage(app));
        AnyScreen english = Robolectric.buildActivity(AnyScreen.class).setup().get();
        assertEquals("Back", english.getString(R.string.common_back));
    }
}
