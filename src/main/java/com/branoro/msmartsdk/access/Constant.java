package com.branoro.msmartsdk.access;

/**
 * Interface fields are implicitly public static final. These constant values are inlined into code
 * that uses them, so after a change that code must be rebuilt too.
 */
public interface Constant {
    /**
     * 设备绑定状态-无
     */
    byte DEVICE_BIND_STATE_NONIE = 0;
    /**
     * 设备绑定状态-用户
     */
    byte DEVICE_BIND_STATE_USER = 2;
    /**
     * 设备绑定状态-家庭
     */
    byte DEVICE_BIND_STATE_FAMILY = 1;

    /**
     * 设备业务类型-用户
     */
    byte BUSINESS_TYPE_USER = 1;
    /**
     * 设备业务类型-家庭
     */
    byte BUSINESS_TYPE_FAMILY = 2;

    /**
     * Int code 6104, in the same 61xx range as the CONFIGURE_BY codes below. New values must not
     * collide with any of them.
     */
    int QRCODE_INVALID = 6104;//二维码错误
    /**
     * 手机验证种类
     * 注册验证
     */
    byte SMS_VERIFY_TYPE_REGISTER = 1;
    /**
     * 手机验证种类
     * 重置密码验证
     */
    byte SMS_VERIFY_TYPE_RESET_PWD = 2;
    /**
     * 绑定手机验证
     */
    byte SMS_VERIFY_TYPE_BIND_MOBILE = 3;
    /**
     * 客户端类型 - 安卓手机
     */
    byte CLIENT_TYPE_ANDROID = 1;
    /**
     * 客户端类型 - 安卓pad
     */
    byte CLIENT_TYPE_ANDROID_PAD = 4;

    /**
     * 性别为男
     */
    byte USER_SEX_MAN = 1;
    /**
     * 性别为女
     */
    byte USER_SEX_WOMAN = 2;
    /**
     * 设备是否激活 - 激活
     */
    byte DEVICE_STATE_ACTIVATED = 1;
    /**
     * 设备是否在线 - 在线
     */
    byte DEVICE_STATE_ONLINE = 1;
    /**
     * 当前配置模式 - 使用模组AP快连
     */
    int CONFIGURE_BY_AP = 6101;
    /**
     * 当前配置模式 - 使用模组MSC快连
     */
    int CONFIGURE_BY_MSC = 6102;
    /**
     * 当前配置模式 - 使用模组AP一键配置
     */
    int CONFIGURE_BY_ONE_AP = 6116;
    /**
     * 当前配置模式 - 使用模组MSC一键配置
     */
    int CONFIGURE_BY_ONE_MSC = 6117;

    /**
     * 设备用户角色列表 - 所有者
     */
    byte DEVICE_USER_ROLE_OWNER = 1;
    /**
     * 设备用户角色列表 - 成员
     */
    byte DEVICE_USER_ROLE_MEMBER = 2;

    /**
     * This string is a key. Every reader and writer must use the same text, so renaming it breaks
     * lookups stored under the old text.
     */
    String KEY_STEP_NAME = "step_name"; // WAN引导界面名
    /**
     * 加入家庭时，角色：家庭所有者
     */
    short FAMILY_ROLE_OWNER = 1001;
    /**
     * 加入家庭时，角色：家庭成员
     */
    short FAMILY_ROLE_MEMBER = 1002;
    /**
     * 是否设为默认家庭 - 默认
     */
    byte FAMILY_IS_DEFAULT = 1;
    /**
     * 邀请家庭成员-请求确认状态 - 接受请求
     */
    byte ACCEPT_REQUEST_CONFIRM = 1;
    /**
     * 设备更新确认 - 是
     */
    byte UPDATE_CONFIRM_ALLOWED = 1;
    /**
     * 设备更新确认 - 否
     */
    byte UPDATE_CONFIRM_DISALLOWED = 2;
    /**
     * 语言缩写 - 中文
     */
    String LANGUAGE_CN = "zh_CN";
    /**
     * 语言缩写 - 英文
     */
    String LANGUAGE_EN = "en_US";
    /**
     * 图片Base64编码
     */
    byte PICTURE_ENCODE_TYPE_BASE64 = 1;
    /**
     * 图片默认编码类型
     */
    byte PICTURE_ENCODE_TYPE_DEFAULT = PICTURE_ENCODE_TYPE_BASE64;
    /**
     * 图片最大大小（byte）
     */
    int IMAGE_MAX_SIZE = 200 * 1024;
    /**
     * 当前所在家庭ID
     */
    String CURRENT_FAMILY_ID = "current_family_id";
}
