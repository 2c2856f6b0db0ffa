package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.activity.RemarksEditActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.model.ContactGroupInfo;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A memo on a contact: dave writes one on bob's card; the contacts tab's list, pulled again, brings
 * it back from the org server, and bob's card opened again shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ContactMemoTest {

    private static final String MEMO = "Runs the release";

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void theMemoComesBackForTheListAndTheReopenedCard() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain("dave", "dave-pass-4");
        home.findViewById(R.id.contact_rbtn).performClick();
        ContactGroupFragment contacts = ScreensRig.tab(home, ContactGroupFragment.class);
        final ListView list = contacts.pullToRefreshListView.getRefreshableView().getWrappedList();
        ScreensRig.await("bob in dave's contacts", () -> bobsRow(list) != null);

        final VCardActivity card = bobsCard(home);
        card.findViewById(R.id.img_vcard_remarks).performClick();
        RemarksEditActivity edit = Robolectric.buildActivity(RemarksEditActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.input)).setText(MEMO);
        shadowOf(edit).clickMenuItem(com.branoro.wrap.R.id.action_send);
        ScreensRig.await("the memo on the card", () -> MEMO.contentEquals(remarks(card)));

        contacts.pullToRefreshListView.setRefreshing();
        ScreensRig.await("the memo in the contacts", () -> MEMO.equals(bobsRow(list).getContactEntry().getRemarks()));
        assertEquals(MEMO, remarks(bobsCard(home)).toString());
    }

    /** Bob's card, once it has his details. */
    private static VCardActivity bobsCard(MainActivity home) throws Exception {
        final VCardActivity card = Robolectric.buildActivity(VCardActivity.class,
                new Intent(home, VCardActivity.class).putExtra(VCardActivity.UID_EXTRA, "bob")).setup().get();
        ScreensRig.await("bob's card", () -> card.findViewById(R.id.start_chat).isEnabled());
        return card;
    }

    private static CharSequence remarks(VCardActivity card) {
        return ((TextView) card.findViewById(R.id.text_vcard_remarks)).getText();
    }

    /** Bob's row of the list, with his directory entry, or null. */
    private static ContactGroupInfo bobsRow(ListView list) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ContactGroupInfo && "bob".equals(((ContactGroupInfo) item).getUid())
                    && ((ContactGroupInfo) item).getContactEntry() != null) {
                return (ContactGroupInfo) item;
            }
        }
        return null;
    }
}
