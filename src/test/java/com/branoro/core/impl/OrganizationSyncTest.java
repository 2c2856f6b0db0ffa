package com.branoro.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.branoro.ConnectApplication;
import com.branoro.CoreTestSupport;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SearchPage;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.solrorix.dc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The org directory sync (Organization.syncOrganization): the department and user packs are
 * downloaded from the stand-in, unzipped and installed into the local database, where look-ups and
 * the search find them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class OrganizationSyncTest {

    @Test
    public void fullSyncInstallsTheDirectoryForLookUpAndSearch() throws Exception {
        ConnectApplication app = CoreTestSupport.app();
        CoreTestSupport.signIn("alice", "alice-pass-1");
        String synced = app.getString(R.string.mc_org_sync_success);

        Organization.getInstance(app).syncOrganization(true);
        CoreTestSupport.waitUntil(() -> synced.equals(ShadowToast.getTextOfLatestToast()));

        OrganizationUser bob = OrgDaoFactory.getUserDao(app).searchUserByUid("bob", CoreTestSupport.APP_KEY);
        assertEquals("Bob Li", bob.getCn());
        assertEquals("D110", bob.getDepartmentnumber());
        OrganizationDepart mobile = OrgDaoFactory.getDepartmentDao(app).getDao().queryForId("D111");
        assertEquals("D110", mobile.getParentId());
        assertEquals(1, mobile.getEmpCount());
        assertEquals(4, OrgDaoFactory.getUserDao(app).getDao().countOf());

        SearchPage page = Organization.getInstance(app)
                .searchUserCursor(OrgRequestHeaderBuilder.min(), "carol", "", 20, 0).blockingFirst();
        assertEquals(1, page.getTotal());
        Cursor cursor = page.getCursor();
        assertTrue(cursor.moveToFirst());
        assertEquals("carol", cursor.getString(cursor.getColumnIndexOrThrow("uid")));
        cursor.close();
    }

    /**
     * The sync's dialog, shown over a screen as on the first login, closes when the sync ends
     * while the app is in the background: the screen is free when the user comes back.
     */
    @Test
    public void aSyncEndingWhileTheAppIsAwayClosesItsDialog() throws Exception {
        ConnectApplication app = CoreTestSupport.app();
        CoreTestSupport.signIn("alice", "alice-pass-1");
        String synced = app.getString(R.string.mc_org_sync_success);
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        Organization.getInstance(app).showProgressDialog(screen.get(), false);
        screen.pause().saveInstanceState(new Bundle()).stop();

        Organization.getInstance(app).syncOrganization(true);
        CoreTestSupport.waitUntil(() -> synced.equals(ShadowToast.getTextOfLatestToast()));
        screen.start().resume();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("OrgProgressFragment"));
    }
}
