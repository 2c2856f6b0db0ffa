package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import com.branoro.ConnectApplication;
import com.branoro.activity.ContactBookActivity;
import com.branoro.activity.MainActivity;
import com.drarezo.matisse.MatisseTest;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The phone book of the contacts tab lists the phone's contacts on screen, with a letter sidebar
 * of their initials at its side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class PhoneBookTest {

    /** The phone's contacts (a content provider like MatisseTest's media store): their numbers, by name. */
    public static class PhoneContacts extends MatisseTest.Media {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{"Anna Li", "13900000001", "Anna Li"});
            rows.addRow(new Object[]{"Ben Wu", "13900000002", "Ben Wu"});
            return rows;
        }
    }

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void listsThePhonesContactsBesideTheirLetters() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity home = ScreensRig.loginAndOpenMain();
        home.findViewById(R.id.contact_rbtn).performClick();
        ContactGroupFragment contacts = ScreensRig.tab(home, ContactGroupFragment.class);
        contacts.header.findViewById(R.id.address_book_layout).performClick();
        Intent next = ScreensRig.nextStarted(home);
        assertEquals(ContactBookActivity.class.getName(), next.getComponent().getClassName());

        final ContactBookActivity book = Robolectric.buildActivity(ContactBookActivity.class, next).setup().get();
        final StickyListHeadersListView list = (StickyListHeadersListView) book.findViewById(R.id.lv_contacts);
        final View screen = book.getWindow().getDecorView();
        ScreensRig.await("the phone's contacts on screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ScreensRig.layout(screen);
                return ScreensRig.findText(screen, "Anna Li") != null && ScreensRig.findText(screen, "Ben Wu") != null;
            }
        });
        View sidebar = book.findViewById(R.id.sidebar);
        assertEquals(2 * 20 * book.getResources().getDisplayMetrics().density, sidebar.getHeight(), 1);
        assertEquals(list.getRight(), sidebar.getRight());
    }

    @Test
    public void aNumberTypedAfterClearingFindsItsContact() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        final ContactBookActivity book = Robolectric.buildActivity(ContactBookActivity.class).setup().get();
        final View screen = book.getWindow().getDecorView();
        final EditText number = (EditText) book.findViewById(R.id.phone_num);
        number.setText("02");
        ScreensRig.await("ben found by his number", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ScreensRig.layout(screen);
                return ScreensRig.findText(screen, "Ben Wu") != null && ScreensRig.findText(screen, "Anna Li") == null;
            }
        });
        number.setText("");
        ScreensRig.await("the list hidden for no number", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return book.findViewById(R.id.lv_contacts).getVisibility() == View.GONE;
            }
        });
        number.setText("01");
        ScreensRig.await("anna found by her number", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ScreensRig.layout(screen);
                return ScreensRig.findText(screen, "Anna Li") != null && ScreensRig.findText(screen, "Ben Wu") == null;
            }
        });
    }
}
