/*
 * String argument keys and integer request codes shared by the chat code.
 */
package com.branoro.utils.constants;

public class ChatConstant {
    public static final String M_APPKEY_ARG= "appkey";
    public static final String M_UID_ARG = "mUid";
    public static final String M_SID_ARG = "mSid";
    public static final String M_NAME_ARG = "mName";

    /**
     * Codes run from 10 through 18 with no repeats, so a new one needs an unused number for
     * onActivityResult to tell the results apart.
     */
    public static final int REQUEST_CODE_ALBUM = 10;
    public static final int REQUEST_CODE_CAMERA = 11;
    public static final int REQUEST_CODE_FILE = 12;
    public static final int REQUEST_CODE_REMIND = 13;
    public static final int REQUEST_CODE_CLOUD = 14;
    public static final int REQUEST_CODE_LOCATION = 15;
    public static final int REQUEST_CODE_CALL = 16;
    public static final int REQUEST_CODE_ADD_MEMBER = 17;
    public static final int REQUEST_CODE_AV_CHAT_CHOOSE = 18;

}
