package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.activity.SignActivity;
import com.branoro.web.PageBridge;
import com.branoro.web.WebRig;
import com.solrorix.dc.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The signature board: a page asks for a signature, the user signs, and the page gets the image. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MCSignatureBoardPluginTest {

    @Before
    public void setUp() throws Exception {
        WebRig.start();
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    @Test
    public void theSignatureReachesThePage() throws Exception {
        ModuleWebActivity container = WebRig.open(WebRig.page("sign.html", "<html><body>Sign</body></html>"));
        PageBridge page = PageBridge.open(container);

        String sign = page.exec("MCSignatureBoard", "sign", new JSONArray());
        ShadowActivity.IntentForResult board = shadowOf(container).getNextStartedActivityForResult();
        assertEquals(SignActivity.class.getName(),
                WebRig.app().getPackageManager().resolveActivity(board.intent, 0).activityInfo.name);
        SignActivity screen = Robolectric.buildActivity(SignActivity.class, new Intent(board.intent)).setup().visible().get();
        View pad = screen.findViewById(R.id.signature);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 50, 0));
        screen.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(container).receiveResult(board.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        PageBridge.Answer answer = page.await(sign);
        assertTrue(answer.toString(), answer.ok);
        assertFalse(answer.json().getString("base64").isEmpty());
    }
}
