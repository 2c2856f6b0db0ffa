package com.jallatro.base.module.owner;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.framework.router.launcher.ARouter;
import com.jallatro.base.R;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.module.owner.model.ContactInfo;
import com.jallatro.base.module.owner.ui.ContactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the staff directory, by letter, and a call to a colleague. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
    }

    @Test
    public void listsTheStaffByLetterAndCallsOne() {
        ARouter.getInstance().build("/base/owner/activity/contacts").navigation(RuntimeEnvironment.getApplication());
        ContactsActivity activity = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        SegiTestSupport.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);

        // Alice Wang, Bob Li is no staff member, Carol Zhang, Dave Chen: groups A, C, D
        int alice = -1;
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            ContactInfo first = (ContactInfo) list.getExpandableListAdapter().getChild(g, 0);
            if ("Alice Wang".equals(first.name)) {
                alice = g;
            }
        }
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(0, alice);
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alert_rbtn).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }
}
