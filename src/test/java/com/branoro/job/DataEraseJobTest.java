package com.branoro.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.branoro.ConnectApplication;
import com.branoro.CoreTestSupport;
import com.branoro.activity.LoginActivity;
import com.branoro.bean.ConfigBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.Store;

/**
 * Remote data erase (DataEraseJob): the erase the platform asked for wipes the user's settings and
 * files, is reported done to the platform, and leaves the app at the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class DataEraseJobTest {

    @Test
    public void aWaitingEraseWipesTheDataAndIsReportedDone() throws Exception {
        ConnectApplication app = CoreTestSupport.app();
        CoreTestSupport.signIn("alice", "alice-pass-1");
        Store store = CoreTestSupport.store();
        JsonObject task = new JsonObject();
        task.addProperty("id", store.newId());
        task.addProperty("deviceId", "core-test-device");
        task.addProperty("appKey", CoreTestSupport.APP_KEY);
        task.addProperty("state", "waiting");
        store.table("dataErase").add(task);
        int id = task.get("id").getAsInt();
        // as MainActivity keeps the platform's erase task
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(DataEraseJob.KEY_ID, id).commit();
        File notes = new File(app.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("private".getBytes("UTF-8"));
        }

        assertTrue(DataEraseJob.enable(app));
        assertTrue(DataEraseJob.execute(app));

        assertFalse(notes.exists());
        assertTrue(ConfigBean.getInstance().get("user_accesstoken", "").isEmpty());
        assertFalse(DataEraseJob.enable(app));
        assertEquals("done", store.find("dataErase", "id", String.valueOf(id)).get("state").getAsString());
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
