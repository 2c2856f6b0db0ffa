package com.jallatro.basicservices.module.gift;

import android.widget.TextView;

import com.framework.router.launcher.ARouter;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.gift.ui.GiftInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 16: a scanned prize code shows the prize, handed over on the first scan only. */
@RunWith(RobolectricTestRunner.class)
public class GiftInfoActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    private String scan(String code) {
        ARouter.getInstance().build("/basicservices/gift/activity/gift_info").withString("result_code", code)
                .navigation(RuntimeEnvironment.getApplication());
        GiftInfoActivity activity = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        TextView gift = activity.findViewById(R.id.gift);
        SegiTestSupport.await(() -> gift.getText().length() > 0);
        assertEquals("Prize: Rice cooker", gift.getText().toString());
        return ((TextView) activity.findViewById(R.id.gift_status)).getText().toString();
    }

    @Test
    public void prizeIsShownAndHandedOverOnce() {
        String first = scan("{\"type\":\"lottery\",\"code\":\"WIN-7001\"}");
        assertTrue(first, first.startsWith("Handed over at"));
        assertEquals("Already claimed", scan("WIN-7001"));
    }
}
