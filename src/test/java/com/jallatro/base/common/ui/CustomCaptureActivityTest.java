package com.jallatro.base.common.ui;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.basicservices.module.gift.ui.GiftInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the scanner hands a code to the screen its type names; signed platform codes are refused. */
@RunWith(RobolectricTestRunner.class)
public class CustomCaptureActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    private CustomCaptureActivity scanner() {
        CustomCaptureActivity.navigation(null, "Scan", null, false, false, 0);
        return SegiTestSupport.start(SegiTestSupport.nextStarted(null));
    }

    @Test
    public void lotteryCodeOpensThePrizeAndASignedCodeWithoutItsKeyIsRefused() {
        CustomCaptureActivity activity = scanner();
        String code = "{\"type\":\"lottery\",\"code\":\"WIN-7001\"}";
        activity.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), null, 1f);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GiftInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(code, next.getStringExtra("result_code"));

        // the signature salt is not in the code: any signed code is refused
        CustomCaptureActivity again = scanner();
        again.handleDecode(new Result("https://www.service.example/qrInfoApi/service.json?type=lottery&code=WIN-7001&sign=0123",
                null, null, BarcodeFormat.QR_CODE), null, 1f);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }
}
