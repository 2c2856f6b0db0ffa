package com.branoro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.activity.PdfDisplayActivity;
import com.branoro.adapter.holder.FoundHolder;
import com.branoro.fragment.ScreensRig;
import com.branoro.news.activity.DetailActivity;
import com.branoro.news.activity.NewsMainActivity;
import com.branoro.news.activity.NewsSearchActivity;
import com.branoro.news.rest.result.NewsListResult;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrorix.dc.DcRig;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * News against the stand-in, as the discover tab opens it after alice's login: the three tabs with
 * the adverts' carousel, the search the menu opens, and an article of the recommended tab with its
 * comments and attachments. Each test logs alice in, and out after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class NewsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @After
    public void logout() throws Exception {
        DcRig.logout();
    }

    /** Alice logs in and taps the news entry of the discover tab. */
    private static NewsMainActivity openNews() throws Exception {
        MainActivity home = DcRig.openMain("alice", "alice-pass-1");
        home.findViewById(com.solrorix.dc.R.id.found_rbtn).performClick();
        RecyclerView entries = ScreensRig.await("the discover entries", () -> {
            RecyclerView list = home.findViewById(com.solrorix.dc.R.id.found_app_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null;
        });
        ScreensRig.layout(entries);
        ((FoundHolder) entries.findViewHolderForAdapterPosition(0)).found_layout.performClick();
        return Robolectric.buildActivity(NewsMainActivity.class, ScreensRig.started(home, NewsMainActivity.class)).setup().get();
    }

    /** The rows of a pull-to-refresh list's own adapter (without the list's header views). */
    private static Adapter rows(android.view.View root, int id) {
        ListView list = ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String title(Adapter adapter, int position) {
        return ((NewsListResult.NewsData.NewsEntity) adapter.getItem(position)).getFdTitle();
    }

    @Test
    public void theModuleOpensThreeTabsWithTheAdverts() throws Exception {
        NewsMainActivity activity = openNews();
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        ScreensRig.await("the recommended tab", () -> fragments.size() == 3 && fragments.get(0).getView() != null
                && rows(fragments.get(0).getView(), R.id.lv_recommend).getCount() == 2);

        Adapter recommended = rows(fragments.get(0).getView(), R.id.lv_recommend);
        assertEquals("New office opens in the east wing", title(recommended, 0));
        assertEquals("Industry award for our service team", title(recommended, 1));
        ListView list = ((PullToRefreshListView) fragments.get(0).getView().findViewById(R.id.lv_recommend)).getRefreshableView();
        ScreensRig.await("the adverts", () -> list.getHeaderViewsCount() > 1);

        ((RadioButton) activity.findViewById(R.id.rb_innews)).setChecked(true);
        ScreensRig.await("the internal tab", () -> rows(fragments.get(1).getView(), R.id.lv_innews).getCount() == 2);
        assertEquals("Quarterly results meeting", title(rows(fragments.get(1).getView(), R.id.lv_innews), 1));
        ((RadioButton) activity.findViewById(R.id.rb_outnews)).setChecked(true);
        assertEquals(2, activity.<android.support.v4.view.ViewPager>findViewById(R.id.vp_container).getCurrentItem());
        ScreensRig.await("the external tab", () -> rows(fragments.get(2).getView(), R.id.lv_outnews).getCount() == 2);
        assertEquals("City plans new metro line", title(rows(fragments.get(2).getView(), R.id.lv_outnews), 1));
        activity.finish();
    }

    @Test
    public void theSearchFindsTitlesOfTheTab() throws Exception {
        NewsMainActivity main = openNews();
        ((RadioButton) main.findViewById(R.id.rb_outnews)).setChecked(true);
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsSearchActivity.class.getName(), intent.getComponent().getClassName());
        main.finish();

        NewsSearchActivity activity = Robolectric.buildActivity(NewsSearchActivity.class, intent).setup().get();
        EditText search = activity.findViewById(R.id.search_et);
        search.setText("metro");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ScreensRig.await("the search result", () -> rows(activity.getWindow().getDecorView(), R.id.lv_search).getCount() == 1);
        assertEquals("City plans new metro line", title(rows(activity.getWindow().getDecorView(), R.id.lv_search), 0));
    }

    @Test
    public void sharingAnArticleBeforeItHasLoadedDoesNothing() throws Exception {
        NewsMainActivity main = openNews();
        Fragment recommended = main.getSupportFragmentManager().getFragments().get(0);
        ScreensRig.await("the recommended news", () -> recommended.getView() != null
                && rows(recommended.getView(), R.id.lv_recommend).getCount() == 2);
        ListView list = ((PullToRefreshListView) recommended.getView().findViewById(R.id.lv_recommend)).getRefreshableView();
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, ScreensRig.nextStarted(main)).setup().get();

        // the page has not finished loading, so the article has no content yet
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anArticleShowsItsCommentsTakesOneAndOpensAnAttachment() throws Exception {
        NewsMainActivity main = openNews();
        Fragment recommended = main.getSupportFragmentManager().getFragments().get(0);
        ScreensRig.await("the recommended news", () -> recommended.getView() != null
                && rows(recommended.getView(), R.id.lv_recommend).getCount() == 2);
        ListView list = ((PullToRefreshListView) recommended.getView().findViewById(R.id.lv_recommend)).getRefreshableView();
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, ScreensRig.nextStarted(main)).setup().get();
        android.webkit.WebView view = activity.findViewById(R.id.wv);
        ShadowWebView web = shadowOf(view);
        assertEquals("file:///android_asset/detail.html", web.getLastLoadedUrl());
        // the page has loaded
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());

        TextView count = activity.findViewById(R.id.tv_comment_all);
        ScreensRig.await("the comments", () -> "1".equals(count.getText().toString()) && web.getLastLoadedUrl().startsWith("javascript:addComments("));
        assertTrue(web.getLastLoadedUrl().contains("Looking forward to it."));

        // the comment service's token has come (getToken at start), then a comment is sent
        java.lang.reflect.Field token = DetailActivity.class.getDeclaredField("token");
        token.setAccessible(true);
        ScreensRig.await("the comment token", () -> !"".equals(token.get(activity)));
        ((EditText) activity.findViewById(R.id.et_comment_detail)).setText("Great news!");
        activity.findViewById(R.id.tv_comment_send).performClick();
        ScreensRig.await("the new comment", () -> "2".equals(count.getText().toString()));
        JsonObject saved = ScreensRig.row("newsComments", "fdReply", "Great news!");
        assertEquals("alice", saved.get("fdUid").getAsString());
        assertEquals("c1", saved.get("fdModuleId").getAsString());

        // the page's attachment link: a PDF is converted and shown by the PDF viewer
        Object page = web.getJavascriptInterface("MyContent");
        Method openFile = page.getClass().getMethod("openFile", String.class, String.class);
        openFile.invoke(page, "d1.pdf", "pdf");
        ScreensRig.await("the PDF viewer", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getAction() != null && next.getAction().endsWith(".PdfDisplayActivity");
        });
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        ArrayList<String> pdfs = viewer.getStringArrayListExtra("pdfs");
        assertEquals(1, pdfs.size());
        assertTrue(pdfs.get(0).contains("d1.pdf"));
        // the viewer downloads the page and opens it: a PDF of one page
        PdfDisplayActivity pdf = Robolectric.buildActivity(PdfDisplayActivity.class, viewer).setup().get();
        ScreensRig.await("the PDF's page", () -> {
            PDFView pages = pdf.findViewById(com.solrorix.dc.R.id.pdfView);
            return pages != null && pages.getPageCount() == 1;
        });
    }
}
