package com.branoro.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.model.ContactGroupInfo;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The contacts tab: alice's contact groups from the org server, each contact by his name from the
 * directory; removing a contact asks first, takes him off on the server and off the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ContactsTabTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /** The names of the contacts the list shows, in its order. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ContactGroupInfo && ((ContactGroupInfo) item).getContactEntry() != null) {
                names.add(((ContactGroupInfo) item).getContactEntry().getCn());
            }
        }
        return names;
    }

    @Test
    public void listsTheContactsAndRemovesOne() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        home.findViewById(R.id.contact_rbtn).performClick();
        final ContactGroupFragment contacts = ScreensRig.tab(home, ContactGroupFragment.class);
        final ListView list = contacts.pullToRefreshListView.getRefreshableView().getWrappedList();
        ScreensRig.await("bob and carol in the contacts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(list).size() == 2;
            }
        });
        assertEquals("[Bob Li, Carol Zhang]", names(list).toString());

        // Bob's row offers removal (under its swipe).
        int bob = 0;
        while (!(list.getAdapter().getItem(bob) instanceof ContactGroupInfo)
                || !"bob".equals(((ContactGroupInfo) list.getAdapter().getItem(bob)).getUid())) {
            bob++;
        }
        list.getAdapter().getView(bob, null, list).findViewById(R.id.del_tv).performClick();
        AlertDialog confirm = (AlertDialog) ScreensRig.await("the confirmation", new Callable<Object>() {
            @Override
            public Object call() {
                return ShadowDialog.getLatestDialog();
            }
        });
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ScreensRig.await("bob gone from the contacts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(list).size() == 1;
            }
        });
        assertEquals("[Carol Zhang]", names(list).toString());
    }
}
