package com.solrorix.dc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.branoro.ConnectApplication;
import com.branoro.web.PageBridge;
import com.branoro.web.WebRig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Alipay invoice of an H5 page (MideaCommon showAlipayTicket): the plugin checks its
 * parameters and asks the app's own service of the web binder pool (DcMissionAidlImpl), which
 * hands the authorization to Alipay; this phone has no Alipay, so the page hears of the failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class DcCommonPluginTest {

    @Before
    public void setUp() throws Exception {
        WebRig.start();
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    @Test
    public void theInvoiceGoesToAlipayThroughTheAppService() throws Exception {
        PageBridge page = PageBridge.open(WebRig.open(WebRig.page("invoice.html", "<html><body>Invoice</body></html>")));

        PageBridge.Answer missing = page.call("MideaCommon", "showAlipayTicket",
                new JSONObject().put("appId", "2021000").put("startMultApp", "YES").put("url", ""));
        assertFalse(missing.ok);
        assertEquals("参数不正确", missing.value);

        PageBridge.Answer answer = page.call("MideaCommon", "showAlipayTicket",
                new JSONObject().put("appId", "2021000").put("startMultApp", "YES").put("url", "https://invoice.example/apply"));
        assertFalse(answer.ok);
        JSONObject failure = new JSONObject((String) answer.value);
        assertEquals(-2, failure.getInt("code"));
        assertEquals("endCode=4001;memo=Alipay is not installed", failure.getString("data"));
    }
}
