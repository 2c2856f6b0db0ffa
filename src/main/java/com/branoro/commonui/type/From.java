package com.branoro.commonui.type;

/**
 * fileName：From <br>
 * for:网页H5打开的来源 <br>
 *
 */

public enum From {
    /**
     * Passed into intents as a Serializable enum by WebHelper.Builder.from.
     */
    MAIN, WEB, WEB_NO_TITLE, WEB_WALLET, DEBUG, WEB_AUTHORIZE
}
