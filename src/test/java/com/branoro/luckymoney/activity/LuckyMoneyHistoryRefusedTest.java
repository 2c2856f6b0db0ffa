package com.branoro.luckymoney.activity;

import static org.junit.Assert.assertEquals;

import com.branoro.ConnectApplication;
import com.branoro.CoreTestSupport;
import com.branoro.fragment.ScreensRig;
import com.branoro.luckymoney.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The packets alice sent, when the server refuses the lists (her login has ended there). A class of
 * its own, as only the JVM's first login syncs the directory that the screen takes her from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class LuckyMoneyHistoryRefusedTest {

    @Test
    public void aRefusedListEndsItsLoading() throws Exception {
        MainActivity luckyMoney = LuckyMoneyTest.openLuckyMoney(ScreensRig.loginAndOpenMain());
        // she logged out on another phone, which ended her login on the server
        CoreTestSupport.signOutEverywhere("alice");
        luckyMoney.findViewById(R.id.lm_main_my_send_luckymoney).performClick();
        SendedActivity activity = Robolectric.buildActivity(SendedActivity.class, ScreensRig.started(luckyMoney, SendedActivity.class)).setup().get();
        ScreensRig.await("the refused list", () -> "0".contentEquals(activity.lm_sended_luckymoney_number.getText()) && !activity.isLoading);
        assertEquals(0, activity.adapter.getCount());
    }

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }
}
