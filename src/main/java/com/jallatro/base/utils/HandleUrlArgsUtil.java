/*
 * Prepares URLs for loading. It swaps placeholder tokens for values of the stored user and the
 * device, appends platform and version query parameters when absent, and prefixes relative paths
 * with the configured server address. Host extraction falls back to a configured server host. Null
 * or empty strings pass through the rewriting steps unchanged.
 */
package com.jallatro.base.utils;

import android.text.TextUtils;

import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.model.UserInfo;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 处理Url动态添加的参数，以及域名参数拼接
 */

public class HandleUrlArgsUtil {
    /**
     * Placeholders are searched in this order. handleUrl picks each replacement by the tag's index
     * in this array, so reordering the array changes which value fills which tag.
     */
    private static final String[] TAGS = new String[]{"segi_tel", "segi_userid", "segi_deviceid", "segi_version", "segi_cid", "segi_did"};

    /**
     * 对url进行处理
     */
    public static String handleUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Read once per call, before any tag is found. Each tag that is present is replaced by
            // the matching field of this object.
            UserInfo userInfo = UserInfoPreferences.getInstance().getUserInfo();
            for (String tag : TAGS) {
                // String.replace swaps every occurrence. For example,
                // "p?u=segi_userid&v=segi_userid" with userId 42 becomes "p?u=42&v=42". The
                // indexOf test only skips tags that are absent.
                int index = url.indexOf(tag);
                if (index != -1) {
                    if (TAGS[0].equals(tag)) { // 电话号码tag
                        url = url.replace(tag, userInfo.tel);
                    } else if (TAGS[1].equals(tag)) { // 用户id tag
                        url = url.replace(tag, userInfo.userId);
                    } else if (TAGS[2].equals(tag)) { // 设备id tag
                        url = url.replace(tag, BaseProcessor.getDeviceId());
                    } else if (TAGS[3].equals(tag)) { // 版本号 tag
                        url = url.replace(tag, Integer.toString(BaseProcessor.getVersion()));
                    } else if (TAGS[4].equals(tag)) { // 小区id tag
                        url = url.replace(tag, userInfo.jobCommunity);
                    } else if (TAGS[5].equals(tag)) { // 机构编号 tag
                        url = url.replace(tag, userInfo.organId);
                    }
                }
            }
        }
        return url;
    }

    /**
     * 给url 拼接 公司和app 编号 以及app版本
     */
    public static String addWebPlatformCodeForUrl(String url) {
        // Only strings containing "http" anywhere are changed; all others are returned as given.
        if (!TextUtils.isEmpty(url) && url.contains("http")) {
            String platformCode = "company_platform_code=" + FusionConfig.COMPANY_PLATFORM + "&app_platform_code=" + FusionConfig.APP_PLATFORM + "&app_version_code=" + BaseProcessor.getVersion();
            int index = url.indexOf("?");
            if (-1 == index) {
                //不存在参数
                url = url + "?" + platformCode;
            } else {
                String tmpDomain = url.substring(index + 1);
                if (tmpDomain.length() > 0) {
                    // The check is a substring test, so a name appearing anywhere after "?", even
                    // inside another value, counts as present and is not appended.
                    if (!tmpDomain.contains("app_platform_code")) {
                        url = url + "&app_platform_code=" + FusionConfig.APP_PLATFORM;
                    }
                    if (!tmpDomain.contains("company_platform_code")) {
                        url = url + "&company_platform_code=" + FusionConfig.COMPANY_PLATFORM;
                    }
                    if (!tmpDomain.contains("app_version_code")) {
                        url = url + "&app_version_code=" + BaseProcessor.getVersion();
                    }
                } else {
                    url = url + platformCode;
                }
            }
        }
        return url;
    }

    public static String getUrlHost(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                URL cUrl = new URL(url);
                return cUrl.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return FusionConfig.C_SERVER_URL;
    }

    /**
     * 添加域名前缀
     */
    public static String addDomainForUrl(String url) {
        // Only strings not starting with "http" get the prefix. One leading "/" is dropped, so
        // "/api/x" and "api/x" both become SERVER_URL + "api/x". The joined result has a separator
        // only when SERVER_URL ends in "/".
        if (!TextUtils.isEmpty(url) && url.indexOf("http") != 0) {
            if (url.indexOf("/") == 0) {
                url = FusionConfig.SERVER_URL + url.substring(1);
            } else {
                url = FusionConfig.SERVER_URL + url;
            }
        }
        return url;
    }

}
