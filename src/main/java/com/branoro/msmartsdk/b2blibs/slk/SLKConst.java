/*
 * Collects the string keys and integer codes shared by the SLK classes, grouped into nested holder
 * classes. key holds general JSON field names, account holds user profile keys and verification
 * types, and device holds device keys and configuration codes. push holds push event codes and
 * message types, lua holds on, off and power keys, events holds SDK event codes, and ErrorCode
 * holds error numbers. The holders contain only static final constants, so there is no state and
 * no call order. SLKBindInfoBean and SLKDeviceBean read Bundle values under the account and device
 * keys.
 */
package com.branoro.msmartsdk.b2blibs.slk;

public final class SLKConst {

    /**
     * These values are matched as exact, case-sensitive field names. For example, "phoneSysVNum"
     * is not found under "phoneSysVnum".
     */
    public static final class key {

        /**
         * JSON key: data
         */
        public static final String KEY_DATA = "data";

        public static final String PHONE_MODEL = "phoneModel";
        public static final String PHONE_SYSTEM_VERSIION_NUM = "phoneSysVNum";
        public static final String APP_VERSION_NUM = "appVNum";
        public static final String PUSH_TOKEN = "pushToken";
    }

    /**
     * SLKBindInfoBean's Bundle constructor reads KEY_USER_ACCOUNT, KEY_USER_ID and KEY_USER_NAME
     * from this group. KEY_PROFILE_PHOTO ("profilePicUrl") and KEY_USER_PIC_URL ("userPicUrl") are
     * different strings, so a value stored under one is not found under the other. The
     * VERIFY_TYPE_* values are the strings "1", "2" and "3", not ints, so compare them with
     * equals.
     */
    public final static class account {

        /**
         * 用户注册时间
         */
        public static final String KEY_USER_REGISTER_TIME = "userRegisterTime";

        /**
         * 用户账户：手机号、邮箱或其它用户名
         */
        public static final String KEY_USER_ACCOUNT = "userAccount";

        /**
         * 用户ID
         */
        public static final String KEY_USER_ID = "userId";

        /**
         * 用户姓名
         */
        public static final String KEY_USER_NAME = "userName";

        /**
         * JSON key: userAge：用户年龄
         */
        public static final String KEY_USER_AGE = "userAge";

        /**
         * 用户性别：1表示男，0表示女
         */
        public static final String KEY_USER_SEX = "userSex";

        /**
         * 用户头像URL地址
         */
        public static final String KEY_PROFILE_PHOTO = "profilePicUrl";

        /**
         * 用户昵称
         */
        public static final String KEY_USER_NICKNAME = "userNickName";

        /**
         * 用户手机号
         */
        public static final String KEY_USER_MOBILE = "userMobile";

        /**
         * 用户家庭电话
         */
        public static final String KEY_USER_PHONE = "userPhone";

        /**
         * 用户邮箱
         */
        public static final String KEY_USER_EMAIL = "userEmail";

        /**
         * 用户住址
         */
        public static final String KEY_USER_ADDRESS = "userAddress";

        /**
         * 用户签名
         */
        public static final String KEY_USER_SIGN = "userSignature";

        /**
         * 用户头像URL地址
         */
        public static final String KEY_USER_PIC_URL = "userPicUrl";


        /**
         * 注册操作
         */
        public static final String VERIFY_TYPE_REGISTER = "1";

        /**
         * 修改密码操作
         */
        public static final String VERIFY_TYPE_MODIFY_PASSWORD = "2";

        /**
         * 绑定操作
         */
        public static final String VERIFY_TYPE_BIND_ACCOUNT = "3";

    }


    /**
     * SLKDeviceBean's Bundle constructor reads every KEY_DEVICE_* key in this group except
     * KEY_DEVICE_TYPE_NAME.
     */
    public final static class device {


        public static final String KEY_DEVICE_NAME = "deviceName";
        public static final String KEY_DEVICE_ID = "deviceID";
        public static final String KEY_DEVICE_SSID = "deviceSSID";
        public static final String KEY_DEVICE_TYPE = "deviceType";
        public static final String KEY_DEVICE_SUB_TYPE = "deviceSubType";
        public static final String KEY_DEVICE_TYPE_NAME = "deviceTypeName";
        /**
         * SLKDeviceBean bases equals and hashCode solely on the value stored under this key.
         */
        public static final String KEY_DEVICE_SN = "SN";
        public static final String KEY_DEVICE_IS_ONLINE = "isOnline";
        public static final String KEY_DEVICE_IS_ACTIVATED = "isActivated";
        public static final String KEY_DEVICE_IS_ADDED = "isAdded";
        public static final String KEY_DEVICE_IS_OWNER = "isOwner";

        /**
         * These configuration codes are not consecutive (6101, 6102, 6104, 6116, 6117), so a range
         * check cannot stand in for listing each one.
         */
        public static final int CONFIGURE_BY_AP = 6101;

        public static final int CONFIGURE_BY_MSC = 6102;

        public static final int QRCODE_INVALID = 6104;

        public static final int CONFIGURE_BY_ONE_AP = 6116;

        public static final int CONFIGURE_BY_ONE_MSC = 6117;

        /**
         * Unlike the int codes just above, CUR_DEVICE_ID and PRE_DEVICE_ID are string key names.
         */
        public static final String CUR_DEVICE_ID = "curDeviceId";

        public static final String PRE_DEVICE_ID = "preDeviceId";

    }



    public final static class push {

        /**
         * These two codes differ from EVENT_CODE_PUSH_DEVICE_STATUS_ON and OFF (24580 and 24581)
         * below, so code matching one pair does not catch the other.
         */
        public static final int EVENT_CODE_DEVICE_STATUS_ON  = 4103;
        public static final int EVENT_CODE_DEVICE_STATUS_OFF = 4104;


        /**
         * The push codes are decimal and not consecutive; for example, 24592 follows 24585 in
         * value. Each one must be matched explicitly.
         */
        public static final int EVENT_CODE_PUSH_DEVICE_ACTIVE = 24577;
        public static final int EVENT_CODE_PUSH_DEVICE_ADD = 24578;
        public static final int EVENT_CODE_PUSH_PRO2BASE = 24601;
        public static final int EVENT_CODE_PUSH_USER_LOGIN = 24608;
        public static final int EVENT_CODE_PUSH_DEVICE_OWNER_DELETE = 24609;
        public static final int EVENT_CODE_PUSH_DEVICE_STATUS_ON  = 24580;
        public static final int EVENT_CODE_PUSH_DEVICE_STATUS_OFF  = 24581;
        public static final int EVENT_CODE_PUSH_DEVICE_USER_ASK_REQUEST  = 24583;
        public static final int EVENT_CODE_PUSH_DEVICE_USER_ASK_RESPONSE  = 24584;
        public static final int EVENT_CODE_PUSH_DEVICE_USER_SHARE_CANCEL  = 24585;
        public static final int EVENT_CODE_PUSH_DEVICE_USER_SHARE_REQUEST  = 24592;
        public static final int EVENT_CODE_PUSH_DEVICE_USER_SHARE_RESPONSE  = 24593;



        /**
         * 用户接收到的透传的消息的key
         */
        public static final String KEY_MESSAGE = "message";

        /**
         * 用户接收到的透传的消息的key
         */
        public static final String KEY_TIPS = "tips";


        /**
         * 推送消息类型
         */
        public static final String MSG_TYPE_APPLIANCE_ACTIVE = "appliance/active";
        /**
         * Message types are compared as whole strings. "appliance/user/ask/share" is a prefix of
         * "appliance/user/ask/share/response", so a startsWith test would match both, and only an
         * exact equals tells them apart.
         */
        public static final String MSG_TYPE_APPLIANCE_OWNER_DELETE = "appliance/owner/delete";
        public static final String MSG_APPLIANCE_DELETE = "appliance/delete";
        public static final String MSG_TYPE_SHARE_DEVICE = "appliance/user/share/send";
        public static final String MSG_TYPE_CANCEL_SHARE_DEVICE = "appliance/user/share/cancel";
        public static final String MSG_TYPE_INVITE_SHARE_DEVICE_RESPONSE = "appliance/user/share/response";
        public static final String MSG_APPLIANCE_USER_ASK_SHARE = "appliance/user/ask/share";
        public static final String MSG_APPLIANCE_USER_ASK_SHARE_RESPONSE = "appliance/user/ask/share/response";
        public static final String MSG_TYPE_PRO2BASE_MSG_PUSH = "pro2base/msg/push";


        /**
         * PRO2BASE_PUSH_CONTENT and the field named content both hold "content", so they name the
         * same key.
         */
        public static final String PRO2BASE_PUSH_DEVICE_ID = "pid";
        public static final String PRO2BASE_PUSH_CONTENT = "content";

        /**
         * 接收到的透传的Protocol消息content
         */
        public static final String content = "content";


    }

    public static final class lua {

        public static final String KEY_ON = "on";
        public static final String KEY_OFF = "off";
        public static final String KEY_POWER = "power";
    }

    /**
     * EVENT_CODE_DEVICE_ID_UPDATE is written in decimal and EVENT_CODE_DEVICE_STATUS_REPORT in
     * hex. Compare them by value: 0x1003 is 4099.
     */
    public static final class events {

        /**
         * 设备Id更新推送
         */
        public static final int EVENT_CODE_DEVICE_ID_UPDATE = 4102;

        /**
         * 设备状态(open、close)变化推送
         */
        public static final int EVENT_CODE_DEVICE_STATUS_REPORT = 0x1003;


    }

    /**
     * Decimal and hex literals are mixed here: 0x1104 is 4356, 0x100A is 4106 and 0xFC0 is 4032.
     * SERVER_ERROR is the only negative code.
     */
    public static final class ErrorCode {

        /**
         * 接口返回结果错误
         */
        public static final int SERVER_ERROR = -104;

        /**
         * 网络请求超时
         */
        public static final int ERROR_NETWORK_REQUEST_TIMEOUT = 1005;

        /**
         * 解析Json失败
         */
        public static final int ERROR_PARSE_JSON_FAILED = 1009;

        /**
         * 设备离线
         */
        public static final int ERROR_APPLIANCE_OFFLINE = 0x1104;

        /**
         * 消息发送超时.
         */
        public static final int ERROR_SEND_MSG_TIMEOUT = 0x100A;

        /**
         * TCP消息发送超时.
         */
        public static final int ERROR_TCP_SEND_TIMEOUT = 0xFC0;


    }


}
