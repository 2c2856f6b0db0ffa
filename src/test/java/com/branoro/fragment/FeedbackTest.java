package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.branoro.ConnectApplication;
import com.branoro.activity.FeedbackActivity;
import com.branoro.activity.MainActivity;
import com.branoro.bean.DeveloperBean;
import com.branoro.model.DeveloperModeAction;
import com.google.gson.JsonObject;
import com.solrorix.dc.DcRig;
import com.solrorix.dc.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * Feedback: the quick-feedback choices are the platform's templates; with no text typed, the
 * chosen template's summary is what is sent, and the screen closes once the platform has it. The
 * developer mode the screen opens uploads the message database over HTTPS. The first test's login
 * syncs the directory, which only the JVM's first login does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class FeedbackTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @After
    public void logout() throws Exception {
        DcRig.logout();
    }

    @Test
    public void aChosenTemplateIsSentWhenNoTextIsTyped() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, new Intent(home, FeedbackActivity.class)).setup().get();
        final LinearLayout choices = (LinearLayout) feedback.findViewById(R.id.select_ll);
        ScreensRig.await("the templates", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return choices.getChildCount() == 2;
            }
        });
        assertEquals("The app is slow", ((CheckBox) choices.getChildAt(0)).getText().toString());
        CheckBox moduleDoesNotOpen = (CheckBox) choices.getChildAt(1);
        assertEquals("A module does not open", moduleDoesNotOpen.getText().toString());

        moduleDoesNotOpen.performClick();
        feedback.findViewById(R.id.commit).performClick();
        ScreensRig.await("the screen closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.isFinishing();
            }
        });

        List<JsonObject> sent = StandInServer.start().store().table("feedback");
        assertEquals(1, sent.size());
        assertEquals("alice", sent.get(0).get("uid").getAsString());
        assertEquals("A module does not open", sent.get(0).get("content").getAsString());
        assertTrue(moduleDoesNotOpen.isChecked());
    }

    @Test
    public void theDeveloperModesUploadLogSendsTheMessagesOverHttps() throws Exception {
        MainActivity home = DcRig.openMain("alice", "alice-pass-1");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, new Intent(home, FeedbackActivity.class)).setup().get();
        for (DeveloperModeAction action : DeveloperBean.getActions(feedback)) {
            if (action.match("upload log")) {
                action.getRunnable().run();
            }
        }
        final List<JsonObject> uploads = StandInServer.start().store().table("devUploads");
        ScreensRig.await("the upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uploads.size() == 1;
            }
        });
        assertEquals(443, uploads.get(0).get("port").getAsInt());
    }
}
