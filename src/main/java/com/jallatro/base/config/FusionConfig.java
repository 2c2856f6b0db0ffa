/*
 * App-wide settings. The server, image and thumbnail base URLs, location, WeChat id,
 * tracking-service id and platform values are read from application metadata through
 * MetaDataUtils, using FrameworkInitializer.getContext(), once when the class is first
 * initialized; the rest are literals. Fields without final, such as SERVER_URL and the LEASE_ URLs
 * (which start as null), can be reassigned at run time. The C_ copies and SEGI_STYLE_MODEL are
 * worked out from other fields during that same initialization.
 */
package com.jallatro.base.config;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.util.MetaDataUtils;

/**
 * 常量统一配置文件
 */
public class FusionConfig {
    /**服务器地址*/
    public static String SERVER_URL = MetaDataUtils.readApplicationMetaData(FrameworkInitializer.getContext(), "server_url");
    /**图片地址*/
    public static String IMAGE_URL = MetaDataUtils.readApplicationMetaData(FrameworkInitializer.getContext(), "image_url");
    /**
     * Thumbnail base address from the "thumb_url" key; it is not final, so it can be replaced at
     * run time.
     */
    public static String THUMB_IMAGE_URL = MetaDataUtils.readApplicationMetaData(FrameworkInitializer.getContext(), "thumb_url");

    /**
     * 当前配置的服务器地址和图片地址
     */
    public static String C_SERVER_URL = SERVER_URL;
    /**
     * Static fields initialize top to bottom, so these copies must stay below their sources or
     * they would read null. Each holds the value present at initialization, and assigning
     * IMAGE_URL later leaves C_IMAGE_URL unchanged.
     */
    public static String C_IMAGE_URL = IMAGE_URL;
    /**
     * Same ordering rule for the thumbnail copy.
     */
    public static String C_THUMB_IMAGE_URL = THUMB_IMAGE_URL;

    /**
     * 位置信息
     */
    public static String INTENT_LOCATION = MetaDataUtils.readApplicationMetaData(FrameworkInitializer.getContext(), "intent_location");
    /**
     * 租赁服务器地址
     */
    public static String LEASE_SERVER_URL = null;
    /**
     * 租赁服务器图片地址
     */
    public static String LEASE_IMAGE_URL = null;
    /**
     * 二维码联网请求url
     */
    public static final String QRCODE_CONTENT_URL = "qrInfoApi/service.json";
    /**
     * 二维码默认链接
     */
    public static final String QR_CODE_DEFAULT_URL = "";
    /**
     * 本次安装是否使用安全模式进行安装
     */
    public static final int USE_SAFE_MODEL = SafeModel.NONE;
    /**
     * 严控中心页面的rescode
     */
    public static final String YKZ_H5_RESCODE = "RES_YKZ";
    /**
     * Constant expression: USE_SAFE_MODEL is NONE (0), not SEGI (2), so this is false; setting
     * USE_SAFE_MODEL to SafeModel.SEGI makes it true.
     */
    public static final boolean SEGI_STYLE_MODEL = USE_SAFE_MODEL == SafeModel.SEGI;
    /**
     * 微信应用程序ID
     */
    public static final String WX_APPID = MetaDataUtils.readApplicationMetaData(FrameworkInitializer.getContext(), "wx_appid");
    /**
     * 友盟统计渠道
     */
    public static final String UMENG_APPID = "";
    /**
     * 百度轨迹服务ID
     */
    public static final int BD_TRACE_SERVICE_ID = MetaDataUtils.readApplicationIntMetaData(FrameworkInitializer.getContext(), "com.baidu.lbsapi.TRACK_ID");

    /**
     * 分享地址
     */
    public static final String SHARE_URL = "";
    /**
     * 分享应用ICON地址
     */
    public static final String SHARE_APP_ICON_URL = "";
    /**
     * 关于我们web地址
     */
    public static final String ABOUT_WEB_URL = "";
    /**
     * 隐私协议web地址
     */
    public static final String PRIVACY_POLICY_URL = "";

    /**
     * 工单年度报告web地址
     */
    public static final String ORDER_ANNUAL_SUMMARY = "";

    /**
     * 公司平台
     */
    public static final String COMPANY_PLATFORM = MetaDataUtils.readApplicationMetaData(FrameworkInitializer.getContext(), "company_platform");

    /**
     * 应用平台
     */
    public static final String APP_PLATFORM = MetaDataUtils.readApplicationMetaData(FrameworkInitializer.getContext(), "app_platform");
}
