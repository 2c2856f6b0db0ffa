package com.branoro.map.sdk.rest;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.MapTestSupport;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.CommentAndScore;
import com.branoro.map.sdk.rest.result.CommentList;
import com.branoro.map.sdk.rest.result.DataEraseInfo;
import com.branoro.map.sdk.rest.result.Page;
import com.drarezo.http.result.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The platform services the screens call through MapRestClient, against the stand-in: comments
 * and scores, feedback, the update check, adverts and the remote data erase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapRestClientTest {

    private static final String HELLO = "com.example.h5.hello";

    private MapRestClient client;

    @Before
    public void setUp() throws Exception {
        MapTestSupport.start();
        client = MapSDK.provideMapRestClient(MapTestSupport.app());
    }

    @After
    public void tearDown() {
        MapTestSupport.stop();
    }

    @Test
    public void commentsAndScoresAreKeptPerModule() throws Exception {
        MapTestSupport.login("alice", "alice-pass-1");
        int before = client.getCommentAndScore(HELLO).blockingFirst().getData().getCommentNum();

        assertTrue(client.addComment(HELLO, false, "Opens fast").blockingFirst().isSuccess());
        assertTrue(client.addComment(HELLO, true, "Needs a dark theme").blockingFirst().isSuccess());
        assertTrue(client.addScore(HELLO, false, 4).blockingFirst().isSuccess());
        assertFalse(client.addScore(HELLO, false, 9).blockingFirst().isSuccess());

        CommentAndScore summary = client.getCommentAndScore(HELLO).blockingFirst().getData();
        assertEquals(before + 2, summary.getCommentNum());
        assertTrue(summary.getScore() > 0);
        CommentList page = client.getCommentList(HELLO, 1).blockingFirst().getData();
        assertEquals("Needs a dark theme", page.getList().get(0).getComment());
        assertEquals("anonymous", page.getList().get(0).getModifiedUserName());
        assertEquals("Alice Wang", page.getList().get(1).getModifiedUserName());
        assertEquals(before + 2, page.getTotal());
    }

    @Test
    public void feedbackIsSentAndTemplatesListed() throws Exception {
        MapTestSupport.login("bob", "bob-pass-2");

        assertEquals("The app is slow", client.getFeedbackTemplate().blockingFirst().getData().get(0).getSummary());
        assertTrue(client.feedback("The calendar does not load").blockingFirst().isSuccess());
        Result empty = client.feedback(" ").blockingFirst();
        assertFalse(empty.isSuccess());
    }

    @Test
    public void updateCheckOffersTheNewerBuild() throws Exception {
        MapTestSupport.login("carol", "carol-pass-3");

        CheckUpdate check = client.checkUpdate().blockingFirst().getData();
        VersionInfo latest = check.getLatestVersion();
        assertEquals("1.1", latest.getVersion());
        assertTrue(latest.hasNewVersion());
        assertTrue(client.checkUpdate(2, MapTestSupport.APP_KEY, "1.1").blockingFirst().getData().isIsLatest());
        assertFalse(client.checkUpdate(2, MapTestSupport.APP_KEY, "1.0").blockingFirst().getData().isIsLatest());
    }

    @Test
    public void homePageAdvertIsServed() throws Exception {
        Page.Advertisement advert = client.getHomePage().blockingFirst().getData().getAdvertisement();

        assertEquals("Welcome", advert.getTitle());
        assertEquals("https://portal.example/welcome/", advert.getMedias().get(0).getLink());
    }

    @Test
    public void dataEraseTaskIsFetchedAndClosed() throws Exception {
        List<DataEraseInfo> tasks = client.waitingExecute("lost-phone-0001", MapTestSupport.APP_KEY).blockingFirst().getData();
        assertEquals(1, tasks.size());

        assertTrue(client.dataEraseComplete(tasks.get(0).getId()).blockingFirst().isSuccess());
        assertTrue(client.waitingExecute("lost-phone-0001", MapTestSupport.APP_KEY).blockingFirst().getData().isEmpty());
        assertFalse(client.dataEraseComplete(tasks.get(0).getId()).blockingFirst().isSuccess());
    }
}
