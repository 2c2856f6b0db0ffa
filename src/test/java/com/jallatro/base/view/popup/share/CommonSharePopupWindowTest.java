package com.jallatro.base.view.popup.share;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallatro.base.R;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.common.ui.WebHtmlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: a page asks to share; the channels are offered, and SMS opens the composer with the text. */
@RunWith(RobolectricTestRunner.class)
public class CommonSharePopupWindowTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void pageShareOffersWeChatChannelsAndSmsSendsTheText() throws Exception {
        WebHtmlActivity.navigation(RuntimeEnvironment.getApplication(), "News", "https://www.service.example/h5/community-news-h5/");
        WebHtmlActivity page = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        String request = "{\"title\":\"Spring fair\",\"url\":\"https://www.service.example/h5/fair\",\"content\":\"Saturday 10:00 at the gate\"}";
        page.shouldOverrideUrlLoading((WebView) page.findViewById(R.id.html_content),
                "uhomeoc://system.socialShare?para=" + URLEncoder.encode(request, "UTF-8"));
        PopupWindow offered = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout channels = offered.getContentView().findViewById(R.id.share_list);
        assertEquals(2, channels.getChildCount());
        assertEquals("WeChat", ((TextView) channels.getChildAt(0)).getText().toString());

        CommonSharePopupWindow sms = new CommonSharePopupWindow(page, "Spring fair", "Saturday 10:00 at the gate", "",
                "https://www.service.example/h5/fair", new ShareChanel[]{ShareChanel.SHARE_CHANEL_SMS});
        sms.showWindow();
        LinearLayout smsChannels = sms.getContentView().findViewById(R.id.share_list);
        smsChannels.getChildAt(0).performClick();
        Intent composer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, composer.getAction());
        assertTrue(composer.getStringExtra("sms_body").contains("Saturday 10:00 at the gate"));
    }
}
