package com.branoro.im.sdk.type;

/**
 * UNKNOWN is declared first and so has ordinal 0.
 */
public enum SidType {
    /** 未知会话 */
    UNKNOWN,
    /** 单人会话 */
    CONTACT,
    /** 普通群 */
    GROUPCHAT,
    /** 群公告 */
    GROUP_NOTICE,
    /** 公众号 */
    SERVICE_NO,
    /** 群助手 */
    GROUP_ASSISTANT,
    /** SN辅助会话 */
    SN_AID,
    /** 群组辅助会话 */
    GROUP_AID,
}
