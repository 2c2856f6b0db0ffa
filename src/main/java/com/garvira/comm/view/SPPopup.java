package com.garvira.comm.view;

/**
 * Dialog themes of the SDK's popups.
 */
public class SPPopup {

    public static int theme() {
        return android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }

    /** Full screen, for the gesture lock. */
    public static int themeFS() {
        return android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen;
    }
}
