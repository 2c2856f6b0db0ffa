package com.raltero.doorui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.raltero.doorui.R;
import com.raltero.open.door.DoorRig;
import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.interfaces.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The door screen's sound settings and the help screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorSettingsTest {

    @Before
    public void setUp() {
        DoorRig.resetSingletons();
        DoorRig.startSdk("https://www.door-service.example/");
    }

    @Test
    public void theSoundSettingsSwitchTheVoiceOffAndPickAnotherVoice() {
        ElevatorAndDoorListActivity screen = DoorRig.openDoorScreen();
        screen.findViewById(R.id.RButton).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        OpenDoorAlarmSettingActivity settings = Robolectric.buildActivity(OpenDoorAlarmSettingActivity.class, intent)
                .setup().get();
        PreferencesManager prefs = SegiDoorSystemManager.getPreferencesManager();

        settings.findViewById(R.id.male_voice_container).performClick();
        assertEquals(OpenDoorAlarmSettingActivity.ALARM_TYPE_MALE, prefs.getOpenDoorSound());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.img_check_mark2).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.img_check_mark1).getVisibility());

        settings.findViewById(R.id.setting_switch_status_iv).performClick();
        assertFalse(prefs.isVoiceOpen());
        assertEquals(View.GONE, settings.findViewById(R.id.alarm_container).getVisibility());
    }

    @Test
    public void theHelpScreenSendsRepairsToTheAppointmentScreen() {
        Intent intent = new Intent().putExtra("showRepair", true);
        OpenDoorStrategyActivity help = Robolectric.buildActivity(OpenDoorStrategyActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, help.findViewById(R.id.repair).getVisibility());

        help.findViewById(R.id.repair).performClick();

        assertEquals("cn.segi.uhome.action.APPOINTMENT_HOME", shadowOf(help).getNextStartedActivity().getAction());
        assertTrue(!help.isFinishing());
    }
}
