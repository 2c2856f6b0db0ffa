package com.jallatro.base.common.ui;

import android.content.Intent;
import android.webkit.WebView;

import com.jallatro.base.R;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.provider.MenuDbAdapter;
import com.jallatro.base.utils.NavigateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: an H5 menu opens the web container, whose page uploads a file through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebHtmlActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void h5MenuLoadsItsPageAndTheBridgeUploadsAndAnswersThePage() throws Exception {
        MenuInfo help = MenuDbAdapter.getInstance().queryMenuByResCode("RES_HELP");
        NavigateUtil.navigationByMenu(RuntimeEnvironment.getApplication(), help);
        WebHtmlActivity activity = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        WebView web = activity.findViewById(R.id.html_content);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("https://www.service.example/h5/help/"));
        String page = shadowOf(web).getLastLoadedUrl();

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("meter 42".getBytes("UTF-8"));
        }
        String request = "{\"fn\":\"onUploaded\",\"para\":{\"uri\":[\"" + file.getPath() + "\"]}}";
        activity.shouldOverrideUrlLoading(web, "uhomeoc://system.uploadFiles?para=" + URLEncoder.encode(request, "UTF-8"));
        SegiTestSupport.await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onUploaded"));
        String answer = shadowOf(web).getLastLoadedUrl();
        // the page gets the file's path on the server (JSON writes its slashes as \/)
        assertTrue(answer, answer.contains("\"code\":\"1\"") && answer.contains("\"urls\":[\"upload") && answer.contains("report.txt"));

        // on a device a javascript: answer leaves the page where it was; the stand-in web view takes it for the page
        shadowOf(web).pushEntryToHistory(page);
        activity.shouldOverrideUrlLoading(web, "uhomeoc://userInfo.get?para=" + URLEncoder.encode("{\"fn\":\"onUser\",\"para\":[\"userId\",\"communityId\"]}", "UTF-8"));
        String user = shadowOf(web).getLastLoadedUrl();
        assertTrue(user, user.startsWith("javascript:onUser") && user.contains("30004") && user.contains("2001"));
    }

    @Test
    public void aPageOfAnotherSiteThatALinkLedToGetsNoAnswerFromTheBridge() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YkzWebHtmlActivity.class)
                .putExtra("extra_data2", "https://www.service.example/h5/ykz/");
        YkzWebHtmlActivity activity = SegiTestSupport.start(intent);
        WebView web = activity.findViewById(R.id.html_content);

        // a link on the work-order page leads to another site, whose page asks for the user's phone and opens a page
        activity.shouldOverrideUrlLoading(web, "https://elsewhere.example/page.html");
        activity.shouldOverrideUrlLoading(web, "uhomeoc://userInfo.get?para=" + URLEncoder.encode("{\"fn\":\"onUser\",\"para\":[\"tel\"]}", "UTF-8"));
        assertEquals("https://elsewhere.example/page.html", shadowOf(web).getLastLoadedUrl());
        activity.shouldOverrideUrlLoading(web, "uhomeoc://thirdparty.wsGrabOrder?para=" + URLEncoder.encode("{\"para\":{\"url\":\"https://elsewhere.example/next.html\"}}", "UTF-8"));
        assertNull(SegiTestSupport.nextStarted(activity));
    }

    @Test
    public void thePagesRefreshReloadsItsFullAddress() {
        MenuInfo help = MenuDbAdapter.getInstance().queryMenuByResCode("RES_HELP");
        NavigateUtil.navigationByMenu(RuntimeEnvironment.getApplication(), help);
        WebHtmlActivity activity = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        WebView web = activity.findViewById(R.id.html_content);
        String loaded = shadowOf(web).getLastLoadedUrl();

        // the page's refresh loads the same full address again
        activity.shouldOverrideUrlLoading(web, "jallatro://refresh");
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
    }
}
