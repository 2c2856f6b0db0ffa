package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.MainActivity;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.type.OrganizationActionType;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * The contact chooser of a new group: its directory pane opens at the logged-in user's own
 * department (the path to it in the title bar, its people in the list), which needs the platform's
 * last user that the IM login hands on (MapSDK.getLastUser, whose fullDeptName gates the listing);
 * the company in the path, then another department in the list, open in turn. A phone that has
 * the directory's people but lost its departments gets them again at the main screen's next start.
 * A single pick of someone the phone's directory doesn't hold is handed back with an empty name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ContactChooserTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /** The row of the list showing this name, once the list has it. */
    private static RecyclerView.ViewHolder row(final RecyclerView list, final String name) throws Exception {
        return ScreensRig.await(name + " in the list", new Callable<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder call() {
                ScreensRig.layout(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                    if (ScreensRig.findText(holder.itemView, name) != null) {
                        return holder;
                    }
                }
                return null;
            }
        });
    }

    @Test
    public void theDirectoryOpensAtTheUsersDepartment() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        final ContactChooserActivity chooser = Robolectric.buildActivity(ContactChooserActivity.class,
                ContactChooserActivity.intent(home).isSingle(false).actionType(OrganizationActionType.CREATE_GROUP).isChoonse(true).get())
                .setup().get();
        chooser.findViewById(R.id.contact_organization_ll).performClick();
        final NewOrganizationFragment directory = ScreensRig.await("the directory", new Callable<NewOrganizationFragment>() {
            @Override
            public NewOrganizationFragment call() {
                Object page = chooser.getSupportFragmentManager().findFragmentById(com.branoro.R.id.container);
                return page instanceof NewOrganizationFragment && ((NewOrganizationFragment) page).getView() != null
                        ? (NewOrganizationFragment) page : null;
            }
        });

        // The group, then the company, Engineering and Alice's department Mobile; Mobile's people.
        RecyclerView path = directory.nodeTitle;
        row(path, "Mobile");
        assertEquals(4, path.getAdapter().getItemCount());
        assertEquals("Example Co.", directory.mTitleAdapter.getItem(1).getName());
        assertEquals("Engineering", directory.mTitleAdapter.getItem(2).getName());
        RecyclerView list = directory.refreshLayout.getRefreshableView();
        row(list, "Alice Wang");

        // The company's departments, then Sales and its people.
        row(path, "Example Co.").itemView.performClick();
        row(list, "Sales").itemView.performClick();
        row(list, "Carol Zhang");

        // The departments lost (the people kept): the main screen's next start syncs them again.
        OrgDaoFactory.getDepartmentDao(home).getDao().deleteBuilder().delete();
        Robolectric.buildActivity(MainActivity.class, home.getIntent()).setup();
        ScreensRig.await("the departments synced again", new Callable<Boolean>() {
            @Override
            public Boolean call() throws SQLException {
                return OrgDaoFactory.getDepartmentDao(home).getDao().countOf() > 0;
            }
        });
    }

    /** A single pick of someone the phone's directory doesn't hold is handed back, with no name. */
    @Test
    public void aSinglePickOfSomeoneOutsideTheDirectoryIsReturned() throws Exception {
        ContactChooserActivity chooser = Robolectric.buildActivity(ContactChooserActivity.class,
                ContactChooserActivity.intent(Robolectric.buildActivity(Activity.class).get()).actionType(OrganizationActionType.SINGLE_CHOOSE).isChoonse(false).get())
                .setup().get();
        chooser.setResult("erin", null, false);
        Intent picked = shadowOf(chooser).getResultIntent();
        assertEquals("erin", picked.getStringExtra("uid"));
        assertEquals("", picked.getStringExtra("cn"));
    }
}
