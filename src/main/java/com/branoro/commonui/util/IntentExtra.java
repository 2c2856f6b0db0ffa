/*
 * Shared string keys for Intent extras, grouped by feature: contact and organization picking, the
 * gallery, widgets and QR scan results. Keeping them in one place lets a sender and a receiver in
 * different modules use the same key. A mistyped literal on either side would just read a missing
 * extra.
 */
package com.branoro.commonui.util;

/**
 * fileName：IntentExtra <br>
 * for:<br>
 * Intent Extra 共有key <br>
 *
 */

public class IntentExtra {
    /*通讯录选人*/
    public static final String EXTRA_UIDS_JSON = "uids_identifier_json";
    /**
     * Several keys here are short generic strings such as "uids" and "limit". They share the
     * extras namespace with any other key a caller puts into the same Intent.
     */
    public static final String EXTRA_UIDS = "uids";
    public static final String EXTRA_ISCOMPERESELECT = "isCompereselect";
    public static final String EXTRA_CHOOSE_USER = "EXTRA_CHOOSE_USER";
    public static final String EXTRA_CHOOSE_TEAM = "EXTRA_CHOOSE_TEAM";

    /*通讯录选组织*/
    public static final String EXTRA_CHOOSE_RESULT = "EXTRA_CHOOSE_RESULT";

    /*图库*/
    public static final String EXTRA_GALLERY_LIMIT = "limit";
    public static final String EXTRA_GALLERY_ORIGINAL = "original";
    public static final String EXTRA_GALLERY_FILES = "files";
    public static final String EXTRA_GALLERY_SHOW_ORIGINAL_BOX = "show_original_box";
    public static final String EXTRA_GALLERY_OPTIONS_MENU_TITLE = "options_menu_title";
    public static final String EXTRA_GALLERY_SELECTED_GALLERY = "selected_gallery";
    public static final String EXTRA_GROUP_NAME = "group_name";

    /*小部件*/
    public final static String EXTRA_WIGET_INFO = "widgetInfo";

    /*扫描二维码结果SCAN_RESULT*/
    public final static String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
    /**
     * Key for the scan result itself, while SCAN_RESULT_TYPE carries its type.
     */
    public final static String SCAN_RESULT = "SCAN_RESULT";

    public static final String EXTRA_FROM_COMMON_PLUGING ="EXTRA_FROM_COMMON_PLUGING";

}
