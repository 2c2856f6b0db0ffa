/*
 * Holds the string keys under which settings are stored in SharedPreferences, plus the names of
 * the preference files. Most keys start with sys_ or user_, and some keys use neither prefix.
 * PRE_USER_NAME is a String.format pattern whose %s yields a per-user file name. Some keys are
 * built from the SYS_ and USER_ prefixes and others spell the prefix out, which produces the same
 * kind of string. Saved data is found only by these exact values, so changing a value orphans
 * whatever was stored under the old one. Each value must stay distinct so that two settings don't
 * overwrite each other.
 */
package com.branoro.utils.constants;

/**
 * 定义Pref中使用的Key
 */

public class PrefConstant {
    /**
     * Follows the <package>_preferences pattern that PreferenceManager uses for a package's
     * default preferences, so it names that same file only when the app's package matches the part
     * before _preferences.
     */
    public static final String PRE_DEFAULT_NAME = "com.branoro.connect_preferences";
    /**
     * A literal that starts with user_ but is not built from USER_, so a change to USER_ leaves
     * this key as it is.
     */
    public static final String PRE_DEFAULT_ACCESS = "user_app_access";
    /**
     * 用户独自保存的数据
     */
    public static final String PRE_USER_NAME = "%s_preferences";
    /**
     * 本地保存的上一个登陆用户的用户名
     */
    public static final String SYS_LAST_LOGIN_NAME = "sys_last_login_name";
    public static final String SYS_LAST_LOGIN_UID = "sys_last_login_uid";
    /**
     * 上一次登录页输入的userName
     */
    public static final String SYS_LAST_LOGIN_PAGE_USERNAME = "sys_last_login_page_username";
    /**
     * 上一次观察者模式验证码
     */
    public static final String SYS_LAST_LOGIN_VERIFY_CODE = "sys_last_login_verify_code";
    /**
     * Shared prefix for composed keys such as SYS_AVATAR and SYS_MUC_SERVERS. Other sys_ keys
     * spell it out; SYS_VERSION_CODE, for example, is the literal sys_version_code. Changing this
     * value therefore moves only the composed keys.
     */
    public static final String SYS_ = "sys_";

    public static final String SYS_AFTER_INSTALL = "sys_after_install";
    /**
     * 本地保存的头像
     */
    public static final String SYS_AVATAR = SYS_ + "avatar";
    /**
     * 本地保存的上一次版本号
     */
    public static final String SYS_VERSION_CODE = "sys_version_code";
    /**
     * 登陆超时，异地登陆，SSO登陆缓存
     */
    public static final String SYS_LOGIN_HREF_CACHE = "sys_login_href_cache";
    /**
     * 考虑自适应后，保存键盘的高度
     */
    public static final String SYS_KEYBOARD_HEIGHT = "sys_keyboard_height";

    /**
     * 记录最后一次登录是通过H5
     */
    public static final String SYS_LOGIN_FROM_H5 = "sys_login_from_h5";
    /**
     * 最后一次成功下载组织架构的时间
     */
    public static final String SYS_LAST_ORG_UPDATE_TIME = "sys_last_org_update_time";
    /**
     * 最后一次预下载组织架构的时间
     */
    public static final String SYS_LAST_ORG_PRE_DOWNLOAD_TIME= "sys_last_org_pre_download_time";
    /**
     * 用户附加字段，一些用户的key用USER_表示，一些系统管理的key用SYS_表示
     */
    public static final String USER_ = "user_";
    /**
     * The concatenation is a compile-time constant expression, so USER_HEAD_IMAGE_URL is the
     * constant user_head_image_url and can be used in switch cases and annotations.
     */
    public static final String USER_HEAD_IMAGE_URL = USER_ + "head_image_url";
    public static final String USER_PASSWORD = USER_ + "password";
    public static final String USER_SSOTOKEN = USER_ + "ssotoken";
    public static final String USER_ACCESSTOKEN = USER_ + "accesstoken";
    public static final String USER_SESSIONKEY = USER_ + "sessionkey";
    /**
     * The constant name is spelled SIGNATRUE but its value is user_signature, and stored data
     * follows the value. Renaming the constant is harmless, but editing the string is not.
     */
    public static final String USER_SIGNATRUE = USER_ + "signature";
    /**
     * 消息提醒，保存于首选项当中，与用户相关
     */
    public static final String USER_REMINDER_VIBRATE_TIP = USER_ + "reminder_vibrate_tip";
    /**
     * 消息提醒，保存于首选项当中，与用户相关
     */
    public static final String USER_REMINDER_ACCEPT_MSG = USER_ + "reminder_accept_msg";
    /**
     * 消息提醒，保存于首选项当中，与用户相关
     */
    public static final String USER_REMINDER_VOICE_TIP = USER_ + "reminder_voice_tip";
    /**
     * 消息提醒，保存于首选项当中，与用户相关
     */
    public static final String USER_REMINDER_SHOW_MESSAGE_CONTENT = USER_ + "reminder_show_message_content";
    /**
     * 消息提醒，保存于首选项当中，与用户相关
     */
    public static final String USER_REMINDER_HARASS_TIME = USER_ + "reminder_harass_time";
    /**
     * 保存用户字体尺寸，与用户相关
     */
    public static final String USER_FONT_SIZE = USER_ + "font_size";
    /**
     * 用户搜索历史
     */
    public static final String USER_SEARCH_HISTORY = USER_ + "search_history";
    /**
     * 用户免打扰列表
     */
    public static final String USER_NO_DISTURB_LIST = USER_ + "no_disturb_list";
    /**
     * 搜索应用历史
     */
    public static final String USER_SEARCH_APP_HISTORY = USER_ + "search_app_history";
    /**
     * APP文件夹提示
     */
    public static final String USER_APP_FIRST_TIPS = USER_ + "app_first_tips";
    /**
     * 显示联系人tips
     */
    public static final String USER_SHOW_CONTACT_TIPS = USER_ + "first_contact";
    /**
     * 显示消息tips
     */
    public static final String USER_SHOW_MESSAGE_TIPS = USER_ + "first_message";
    /**
     * 显示应用tips
     */
    public static final String USER_SHOW_APP_TIPS = USER_ + "first_login";
    /**
     * 显示发现tips
     */
    public static final String USER_SHOW_FOUND_TIPS = USER_ + "first_found";
    /**
     * 显示我的tips
     */
    public static final String USER_SHOW_ME_TIPS = USER_ + "first_me";
    /**
     * 显示历史记录tips
     */
    public static final String USER_SHOW_HISTORY_TIPS = USER_ + "show_history_tips";
    /**
     * 发现页缓存
     */
    public static final String USER_FOUND_CACHE = USER_ + "found_cache";
    /**
     * 登录页-cookie
     */
    public static final String USER_COOKIE = USER_ + "cookie";
    /**
     * 自动重链接IMSDK后是否需要重新登
     */
    public static final String USER_AUTO_REPACK = USER_ + "auto_repack";
    /**
     * 显示应用的没有通知权限的提示
     */
    public static final String USER_SHOW_NOTIFICATION_DISABLE_TIPS = USER_ + "show_notification_disable_tips";
    /**
     * 隐私权保护控制开关,是否设置成功
     */
    public static final String USER_SET_PRIVACY = USER_ + "set_private";
    /**
     * 隐私权保护控制开关,是否在获取失败时,不拉取
     */
    public static final String USER_GET_PRIVACY = USER_ + "get_private";

    /**
     * 手势锁 登录成功是否需要跳过选择密码类型页面 1：跳过  0：不跳过 默认不跳过
     */
    public static final String USER_LOCK_PATTERN_SKIP = USER_ + "lock_pattern_skip";
    /**
     * 手势锁 设置类型的密码是否已经选过密码 true：已经设置过 false:没设置过
     */
    public static final String USER_LOCK_PATTERN_IS_SET = USER_ + "lock_pattern_is_set";

    /**
     * 指纹解锁 指纹是否已经设置
     */
    public static final String USER_LOCK_FINGERPRINT_IS_SET = USER_ + "lock_fingerprint_is_set";
    /**
     * 指纹解锁 指纹密码
     */
    public static final String USER_LOCK_FINGERPRINT = USER_ + "lock_fingerprint";
    /**
     * 指纹解锁 指纹锁是否可用
     */
    public static final String USER_LOCK_FINGERPRINT_ENABLE = USER_ + "lock_fingerprint_enable";
    /**
     * 人脸解锁 人脸密码是否已经设置
     */
    public static final String USER_LOCK_FACE_IS_SET = USER_ + "lock_face_is_set";
    /**
     * 人脸解锁 人脸锁是否可用
     */
    public static final String USER_LOCK_FACE_ENABLE = USER_ + "lock_face_enable";
    /**
     * 人脸解锁 人脸密码
     */
    public static final String USER_LOCK_FACE = USER_ + "lock_face";
    /**
     * 手势解锁 手势锁是否可用
     */
    public static final String USER_LOCK_PATTERN_ENABLE = USER_ + "lock_pattern_enable";
    /**
     * 手势解锁 手势密码
     */
    public static final String USER_LOCK_PATTERN = USER_ + "lock_pattern";
    /**
     * 手势解锁 手势密码类型
     */
    public static final String USER_LOCK_PATTERN_TYPE = USER_ + "lock_pattern_type";
    /**
     * 手势解锁 用户是否已经选择过锁密码类型，无论是否设置过锁密码，总之是选择过锁类型了
     * true：选择过锁类型  false：没有选择过锁类型
     */
    public static final String USER_HAS_CHOOSEN_LOCK = USER_ + "has_choosen_lock";
    /**
     * 用户已经录制的语音密码
     */
    public static final String USER_HAS_VOICE_TRAIN = USER_ + "has_voice_train";
    /**
     * 用户已经录制的人脸密码
     */
    public static final String USER_HAS_FACE_TRAIN = USER_ + "has_face_train";
    /**
     * 手势密码 如果在启动页进入手势密码校验页面，用户已经输入密码错误若干次，再次启动app时不仅要重新输入用户密码，并且要清除手势密码锁
     * 否则会出现无限循环
     */
    public static final String USER_PATTERN_FAILED_TIME = USER_ + "pattern_failed_time";
    /**
     * 用户app广告显示缓存
     */
    public static final String USER_APP_AD = USER_ + "app_ad";

    /**
     * Composed from SYS_, giving sys_muc_servers, unlike the neighbouring keys that write their
     * prefix out as a literal.
     */
    public static final String SYS_MUC_SERVERS = SYS_ + "muc_servers";

    /**
     * 是否要迁移离线消息到新的IM
     */
    public static final String USER_MIGRATE_SESSION_DATA_TOIM = "user_migrate_session_data_toim";

    /**
     * 用户访问人脸识别的过程中通过设备验证密码的模式
     */
    public static final String USER_VERIFY_PWD_PATTERN = "user_verify_pwd_pattern";

    /**
     * 校验密码后验证是否改变了X1 、X2、X3,通过M9Login的时候获得
     */
    public static final String USER_DC_SIGE_USER_INFO = "user_dc_sige_user_info";

    /**
     * 保存系统语言的配置
     */
    public static final String SYS_LANGUAGE = "sys_language";

    /**
     * 语音识别的语种
     */
    public static final String IAT_LANGUAGE_PREFERENCE = "iat_language_preference";
    /**
     * 语音识别的标点
     */
    public static final String IAT_PUNC_PREFERENCE = "iat_punc_preference";
    /**
     * 语音识别的前端静音时长
     */
    public static final String IAT_VADBOS_PREFERENCE = "iat_vadbos_preference";
    /**
     * 语音识别的后端静音时长
     */
    public static final String IAT_VADEOS_PREFERENCE = "iat_vadeos_preference";

    /**
     * 是否显示语音输入和键盘ICON
     */
    public static final String PREF_KEY_IAT_SHOW = "pref_key_iat_show";

    /**
     * 是否显示登录引导页
     */
    public static final String FIRST_SHOW_LOGIN_GUIDE = "show_first_login_guide";

}
