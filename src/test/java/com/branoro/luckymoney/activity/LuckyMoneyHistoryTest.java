package com.branoro.luckymoney.activity;

import static org.junit.Assert.assertEquals;

import com.branoro.ConnectApplication;
import com.branoro.fragment.ScreensRig;
import com.branoro.luckymoney.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/**
 * The packets alice sent, with the year's totals, opened from lucky money (the wallet's page opens
 * it) after her login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class LuckyMoneyHistoryTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void sentHistoryShowsTheYearsTotals() throws Exception {
        com.branoro.activity.MainActivity home = ScreensRig.loginAndOpenMain();
        String token = ConnectApplication.getInstance().getAccessToken();
        LuckyMoneyTest.packAndPay(token, "alice", "team-history", "2", "1.20");
        LuckyMoneyTest.packAndPay(token, "alice", "team-history", "3", "0.30");

        MainActivity luckyMoney = LuckyMoneyTest.openLuckyMoney(home);
        luckyMoney.findViewById(R.id.lm_main_my_send_luckymoney).performClick();
        SendedActivity activity = Robolectric.buildActivity(SendedActivity.class, ScreensRig.started(luckyMoney, SendedActivity.class)).setup().get();
        ScreensRig.await("the sent packets", () -> activity.adapter.getCount() == 2);
        assertEquals("1.50", activity.lm_sended_money_sum.getText().toString());
        assertEquals("2", activity.lm_sended_luckymoney_number.getText().toString());
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), activity.lm_sended_year.getText().toString());
    }
}
