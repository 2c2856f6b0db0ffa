package com.garvira.sportal.gateway;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Text for the gateway's and the core library's error codes. */
public class GatewayErrorText {
    /** Whether messages shown to the user start with their code ("[0F110008]..."). */
    public static boolean withErrorCode = true;

    private static final Map<Integer, String> TEXTS = new HashMap<>();

    static {
        TEXTS.put(0x02000404, "无效的登录会话");
        TEXTS.put(0x02000401, "用户名或密码错误");
        TEXTS.put(0x02000403, "用户已被禁用");
        TEXTS.put(0x0F000001, "无效的VPN服务器地址");
        TEXTS.put(0x0F000002, "无法连接VPN服务器");
        TEXTS.put(0x0F000003, "VPN服务器证书校验失败");
        TEXTS.put(0x0F0000E0, "不支持的多步认证");
        TEXTS.put(0x0F0000F1, "国密TF卡不可用");
        TEXTS.put(0x0F020001, "VPN连接中断");
        TEXTS.put(0x0F020002, "VPN隧道握手失败");
        TEXTS.put(0x0F020003, "启动NC失败");
        TEXTS.put(0x0F110008, "认证失败");
    }

    public static String getErrMsg(int errcode) {
        return getErrMsg(errcode, String.format(Locale.ENGLISH, "未知错误(0x%08X)", errcode));
    }

    public static String getErrMsg(int errcode, String fallback) {
        String text = TEXTS.get(errcode);
        return text != null ? text : fallback;
    }
}
