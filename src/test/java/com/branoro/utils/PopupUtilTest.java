package com.branoro.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.PopupWindow;

import com.branoro.ConnectApplication;
import com.branoro.CoreTestSupport;
import com.branoro.bean.MamServerListBean;
import com.solrorix.dc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Privacy consent: the privacy terms pop up over the screen, and agreeing to them is recorded by
 * the platform for the user (user/privacy/setAgree, read back with checkAgree).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class PopupUtilTest {

    @Test
    public void agreeingToThePrivacyTermsIsRecorded() throws Exception {
        ConnectApplication app = CoreTestSupport.app();
        CoreTestSupport.signIn("carol", "carol-pass-3");
        assertFalse(MamServerListBean.provideMamServerClient(app).checkAgree("1.0").blockingFirst().getData().isAgree());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().windowFocusChanged(true).get();

        PopupUtil.showPrivacyPopup(activity);
        CoreTestSupport.waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tvAgree).performClick();

        assertFalse(popup.isShowing());
        CoreTestSupport.waitUntil(() -> MamServerListBean.provideMamServerClient(app).checkAgree("1.0").blockingFirst().getData().isAgree());
    }
}
