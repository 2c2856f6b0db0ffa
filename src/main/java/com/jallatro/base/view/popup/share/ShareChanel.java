package com.jallatro.base.view.popup.share;

/**
 * A new value also needs an icon branch in initListView, or addItemView fails.
 */
public enum ShareChanel {
    SHARE_CHANEL_WEICHAT,//微信
    SHARE_CHANEL_PYQ,//朋友圈
    SHARE_CHANEL_SMS//短信
}
