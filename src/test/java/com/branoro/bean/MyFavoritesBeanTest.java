package com.branoro.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.ConnectApplication;
import com.branoro.CoreTestSupport;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.MD5Util;
import com.branoro.model.ShareInfo;
import com.branoro.rest.result.MyFavoritesListResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Favourites (MyFavoritesBean, my/favorite/*): a shared page is kept among the user's
 * favourites as a share message, listed back and deleted; a batch of deletes in which one fails
 * hands back the ids that were deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MyFavoritesBeanTest {

    @Test
    public void aSharedPageIsAddedListedAndDeleted() throws Exception {
        ConnectApplication app = CoreTestSupport.app();
        CoreTestSupport.signIn("dave", "dave-pass-4");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        String url = "https://portal.example/notice/42";

        MyFavoritesBean.add(activity, new ShareInfo("Lift maintenance", "Friday", "openUrl", null, null, url, null, null, null));
        CoreTestSupport.waitUntil(() -> !favourites(app).isEmpty());

        MyFavoritesListResult.FavEntity favourite = favourites(app).get(0);
        assertEquals(MD5Util.getMd5(url), favourite.getMip());
        assertEquals("1_2", favourite.getFavoriteType());
        assertTrue(favourite.getContent().contains("Lift maintenance"));

        AtomicBoolean deleted = new AtomicBoolean();
        MyFavoritesBean.delete(activity, Collections.singletonList(favourite.getId()), done -> deleted.set(true));
        CoreTestSupport.waitUntil(deleted::get);
        assertTrue(favourites(app).isEmpty());
    }

    @Test
    public void aBatchWithAFailingDeleteHandsBackTheDeletedOne() throws Exception {
        ConnectApplication app = CoreTestSupport.app();
        CoreTestSupport.signIn("dave", "dave-pass-4");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MyFavoritesBean.add(activity, new ShareInfo("Canteen menu", "Monday", "openUrl", null, null, "https://portal.example/notice/43", null, null, null));
        CoreTestSupport.waitUntil(() -> !favourites(app).isEmpty());
        String id = favourites(app).get(0).getId();

        // the first id was deleted before (on another phone, say): the server refuses it
        List<String> deleted = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        MyFavoritesBean.delete(activity, Arrays.asList("deleted-before", id), success -> {
            success.forEachRemaining(deleted::add);
            done.set(true);
        });
        CoreTestSupport.waitUntil(done::get);
        assertEquals(Collections.singletonList(id), deleted);
        assertTrue(favourites(app).isEmpty());
    }

    private static List<MyFavoritesListResult.FavEntity> favourites(ConnectApplication app) {
        return MyFavoritesBean.getFavouriteClient(app).myFavoritesList(null, null).blockingFirst().getData().getList();
    }
}
