package com.jallatro.base.common.logic;

import android.app.Activity;
import android.widget.TextView;

import com.framework.lib.net.model.IResponse;
import com.jallatro.base.R;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.common.action.CommonRequestSetting;
import com.jallatro.base.common.model.SystemMaintenanceInfo;
import com.jallatro.base.common.model.VersionInfo;
import com.jallatro.base.module.home.view.UpdateVersionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: the newest version and the maintenance notice, as the server publishes them. */
@RunWith(RobolectricTestRunner.class)
public class VersionProcessorTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void newestVersionIsShownInTheUpdateDialogWithTheMaintenanceNotice() {
        IResponse version = SegiTestSupport.call(VersionProcessor.getInstance(), CommonRequestSetting.VERSION_CHECK, null);
        VersionInfo info = (VersionInfo) version.getResultData();
        assertEquals("6.1.0", info.versionName);
        assertFalse("an optional update", info.isMustUpdate());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateVersionDialog dialog = new UpdateVersionDialog(host, info, null);
        dialog.show();
        assertEquals("Faster lists and a new parcel screen.", ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());

        IResponse notice = SegiTestSupport.call(VersionProcessor.getInstance(), CommonRequestSetting.SYSTEM_MAINTENANCE, null);
        SystemMaintenanceInfo tip = (SystemMaintenanceInfo) notice.getResultData();
        assertTrue(tip.tip.startsWith("The system is serviced"));
        assertEquals("1", tip.isShow);
    }
}
