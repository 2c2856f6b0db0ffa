package com.jallatro.basicservices.module.report;

import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.provider.MenuDbAdapter;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.report.ui.ReportFormActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: a report page opens from its menu, with the filters its service offers. */
@RunWith(RobolectricTestRunner.class)
public class ReportFormActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void reportPageLoadsAndOffersItsFilters() {
        MenuInfo menu = MenuDbAdapter.getInstance().queryMenuByResCode("RES_REPORT");
        NavigateUtil.navigationByMenu(RuntimeEnvironment.getApplication(), menu);
        ReportFormActivity activity = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        WebView web = activity.findViewById(R.id.html_content);
        // the page is routed with the first choice of each filter the server offers
        SegiTestSupport.await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:route("));
        String route = shadowOf(web).getLastLoadedUrl();
        assertTrue(route, route.contains("\"period\":\"month\"") && route.contains("\"feeType\":\"property\""));

        SegiTestSupport.await(() -> {
            activity.findViewById(R.id.RButton).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        LinearLayout options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option_view);
        assertEquals(2, options.getChildCount());
        assertEquals("Period", ((TextView) options.getChildAt(0).findViewById(R.id.option_name)).getText().toString());
    }
}
