package com.branoro.msmartsdk.h5;

/**
 * 页面插件升级检查的结果：版本号和（AES 加密的）下载地址
 */
public class H5PluginBean {
    public String versionCode;
    public String url;
}
