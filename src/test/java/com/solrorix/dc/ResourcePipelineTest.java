package com.solrorix.dc;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The aapt-made resource table and R reach the app under Robolectric, the AARs' resources too. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void appAndLibraryResourcesResolve() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        assertEquals("Connect", context.getString(R.string.app_name));
        AppCompatTextView view = new AppCompatTextView(context);
        view.setText(R.string.app_name);
        assertEquals("Connect", view.getText().toString());
    }
}
