package com.drarezo.aop;

/**
 * A main tab that can show its tips (MainActivity asks the tab on screen).
 */
public interface IShowTipsAop {

    /** @param rightNow show them at once rather than when the tab next settles */
    void showTips(boolean rightNow);
}
