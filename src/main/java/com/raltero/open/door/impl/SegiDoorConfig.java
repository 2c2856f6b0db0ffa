package com.raltero.open.door.impl;

import android.content.Context;
import android.text.TextUtils;

import com.raltero.open.door.DoorConfig;

/**
 * Adds four feature switches to DoorConfig. The constructor sets all four to true.
 */
public final class SegiDoorConfig extends DoorConfig {
    protected boolean supportAdView = false;// 是否显示广告

    private boolean supportFrequentlyUsedDoor = true;// 是否支持一键开门，默认支持

    private boolean supportSoundSetting = true;// 是否支持语音开门设置，默认支持

    private boolean supportSubmitOpenResult = true;// 是否需要提交开锁结果 ,默认提交

    public boolean isSupportAdView() {
        return supportAdView;
    }

    public boolean isSupportFrequentlyUsedDoor() {
        return supportFrequentlyUsedDoor;
    }

    public boolean isSupportSoundSetting() {
        return supportSoundSetting;
    }

    public boolean isSupportSubmitOpenResult() {
        return supportSubmitOpenResult;
    }

    public void setSupportAdView(boolean supportAdView) {
        this.supportAdView = supportAdView;
    }

    public void setSupportFrequentlyUsedDoor(boolean supportFrequentlyUsedDoor) {
        this.supportFrequentlyUsedDoor = supportFrequentlyUsedDoor;
    }

    public void setSupportSoundSetting(boolean supportSoundSetting) {
        this.supportSoundSetting = supportSoundSetting;
    }

    public void setSupportSubmitOpenResult(boolean supportSubmitOpenResult) {
        this.supportSubmitOpenResult = supportSubmitOpenResult;
    }

    /**
     * create DoorConfig instance
     *
     * @param c                      context,not null
     * @param doorThemeColorId       door theme color id,if <0 ,use default color id (segi_door_theme_color)
     * @param doorIconId             door icon ID, if <=0, used default icon ID
     * @param frequentlyUsedDoorBgId frequently used door background ID, if <=0 use default
     * @param serverUrl              basic url, if empty, use default url
     * @param serviceType            services type
     */
    public SegiDoorConfig(Context c, int doorThemeColorId, int doorIconId, int frequentlyUsedDoorBgId, String serverUrl, int serviceType) {
        // The superclass gets the raw values. The same fields are then set again here, so the
        // defaults below can replace them.
        super(doorThemeColorId, doorIconId, frequentlyUsedDoorBgId, serverUrl, serviceType);
        // Checked before the resource lookups below, which need the context.
        if (c == null) {
            throw new NullPointerException("context is null");
        }
        this.doorThemeColorId = doorThemeColorId;
        this.doorIconId = doorIconId;
        this.frequentlyUsedDoorBgId = frequentlyUsedDoorBgId;
        this.serverUrl = serverUrl;
        this.serviceType = serviceType;
        // An empty or null serverUrl falls back to the built-in default address.
        if (TextUtils.isEmpty(this.serverUrl)) {
            this.serverUrl = "https://www.door-service.example/";
        }
        // Only negative values are replaced, so a theme color id of 0 is kept. The icon and
        // background below are replaced at 0 as well. getIdentifier returns 0 when the app has no
        // resource of that name.
        if (this.doorThemeColorId < 0) {
            this.doorThemeColorId = c.getApplicationContext().getResources().getIdentifier("segi_door_theme_color", "color", c.getPackageName());
        }
        if (this.doorIconId <= 0) {
            this.doorIconId = c.getApplicationContext().getResources().getIdentifier("segi_door_icon", "drawable", c.getPackageName());
        }
        if (this.frequentlyUsedDoorBgId <= 0) {
            this.frequentlyUsedDoorBgId = c.getApplicationContext().getResources().getIdentifier("segi_frequently_used_door_bg", "drawable", c.getPackageName());
        }
        // These override the field initialisers, so supportAdView starts true even though its
        // field says false.
        this.supportAdView = true;
        this.supportFrequentlyUsedDoor = true;
        this.supportSoundSetting = true;
        this.supportSubmitOpenResult = true;
    }

    /**
     * use default doorThemeColor,doorIcon,frequentlyUsedDoorBg,serviceType
     *
     * @param c         context
     * @param serverUrl server url
     */
    public SegiDoorConfig(Context c, String serverUrl) {
        // Passing -1 triggers all three resource defaults, and the service type is 1.
        this(c, -1, -1, -1, serverUrl, 1);
    }
}
