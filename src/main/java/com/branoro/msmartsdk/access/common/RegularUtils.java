package com.branoro.msmartsdk.access.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 账号格式校验
 */
public class RegularUtils {

    /** 11 位手机号，1 开头、第二位 3 到 9 */
    private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    private RegularUtils() {
    }

    public static boolean checkMobileNumber(String mobileNum) {
        return !TextUtils.isEmpty(mobileNum) && MOBILE_NUMBER.matcher(mobileNum).matches();
    }
}
