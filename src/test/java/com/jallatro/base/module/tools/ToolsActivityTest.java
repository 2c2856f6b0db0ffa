package com.jallatro.base.module.tools;

import android.widget.EditText;
import android.widget.TextView;

import com.framework.router.launcher.ARouter;
import com.jallatro.base.R;
import com.jallatro.base.SegiTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the field tools look up the last SMS code sent to a resident's phone. */
@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void smsCodeToolShowsTheCodeTheServerSent() {
        ARouter.getInstance().build("/base/tools/activity/tools").navigation(RuntimeEnvironment.getApplication());
        ToolsActivity tools = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        tools.findViewById(R.id.getSmsCode).performClick();
        ShowTelCaptchasActivity captchas = SegiTestSupport.start(shadowOf(tools).getNextStartedActivity());

        ((EditText) captchas.findViewById(R.id.input)).setText("13900000001");
        captchas.findViewById(R.id.get).performClick();
        TextView content = captchas.findViewById(R.id.content);
        SegiTestSupport.await(() -> content.getText().length() > 0);
        assertEquals("482913", content.getText().toString());
    }

    @Test
    public void smsCodeToolAsksForTheNumberWhenItIsEmpty() {
        ARouter.getInstance().build("/base/tools/activity/tools").navigation(RuntimeEnvironment.getApplication());
        ToolsActivity tools = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        tools.findViewById(R.id.getSmsCode).performClick();
        ShowTelCaptchasActivity captchas = SegiTestSupport.start(shadowOf(tools).getNextStartedActivity());

        captchas.findViewById(R.id.get).performClick();
        assertEquals("Enter the phone number", ShadowToast.getTextOfLatestToast());
    }
}
