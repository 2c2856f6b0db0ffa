/*
 * Maps a refresh type key, taken from RefreshNotify, to the list of unread-badge codes that are
 * refreshed along with it. The table is filled once in the static block and afterwards only read
 * through getResCodes. Each list begins with its own key. Several to-do types also carry
 * HOME_PENDING, so the home page's pending badge updates with them.
 */
package com.jallatro.base.thridparty.notice.reddot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 身份切换，刷新未读状态（小红点） 额外操作
 */
public class NotifyResCodeMap {
    /**
     * Written only during class initialisation. Keys with no entry here make getResCodes return
     * null.
     */
    private static final HashMap<String, ArrayList<String>> hashMap = new HashMap<>();

    static {
        hashMap.put(RefreshNotify.NEW_TYPE, newResCodeList(RefreshNotify.NEW_TYPE)); // 通报
        hashMap.put(RefreshNotify.APPOINTMENT_TYPE, newResCodeList(RefreshNotify.APPOINTMENT_TYPE, RefreshNotify.HOME_PENDING)); // 待办
        hashMap.put(RefreshNotify.DEVICE_ORDER, newResCodeList(RefreshNotify.DEVICE_ORDER, RefreshNotify.HOME_PENDING)); // 待办
        hashMap.put(RefreshNotify.PATROL_ORDER, newResCodeList(RefreshNotify.PATROL_ORDER, RefreshNotify.HOME_PENDING)); // 待办
        // A reply-notice key fans out to three codes: its own, the general to-do code
        // APPOINTMENT_TYPE, and HOME_PENDING.
        hashMap.put(RefreshNotify.NOTIFY_ORDER_TYPE, newResCodeList(RefreshNotify.NOTIFY_ORDER_TYPE, RefreshNotify.APPOINTMENT_TYPE, RefreshNotify.HOME_PENDING)); // 待办-通知
        hashMap.put(RefreshNotify.NOTICE_ATTENDANCE, newResCodeList(RefreshNotify.NOTICE_ATTENDANCE)); // 考勤
        hashMap.put(RefreshNotify.APPROVAL_SENDBY_ME, newResCodeList(RefreshNotify.APPROVAL_SENDBY_ME)); // 我发起的审批
        hashMap.put(RefreshNotify.APPROVAL_BY_ME, newResCodeList(RefreshNotify.APPROVAL_BY_ME, RefreshNotify.HOME_PENDING)); // 待我审批
        hashMap.put(RefreshNotify.MESSAGE_CENTER_TYPE, newResCodeList(RefreshNotify.MESSAGE_CENTER_TYPE)); // 消息中心
        hashMap.put(RefreshNotify.SERVICE_DREDGE_TYPE, newResCodeList(RefreshNotify.SERVICE_DREDGE_TYPE));
        hashMap.put(RefreshNotify.PLAN_DETAIL, newResCodeList(RefreshNotify.PLAN_DETAIL)); // 巡检计划
        hashMap.put(RefreshNotify.TASK_DETAIL, newResCodeList(RefreshNotify.TASK_DETAIL)); // 巡检任务
        hashMap.put(RefreshNotify.APPROVE_DETAIL, newResCodeList(RefreshNotify.APPROVE_DETAIL)); // 巡检审批
        hashMap.put(RefreshNotify.WARN_MESSAGE, newResCodeList(RefreshNotify.WARN_MESSAGE)); // 告警推送
        hashMap.put(RefreshNotify.B_PUSH_TYPE_INSPECTION, newResCodeList(RefreshNotify.B_PUSH_TYPE_INSPECTION)); // 巡检推送
        hashMap.put(RefreshNotify.ENTERPRISEASSISTANT, newResCodeList(RefreshNotify.ENTERPRISEASSISTANT)); // 企业服务
    }

    /**
     * Hands back the stored list itself, so a caller that edits it changes the table for every
     * later lookup. An unknown or null key returns null, since a HashMap lookup accepts null.
     */
    public static ArrayList<String> getResCodes(String typeKey) {
        return hashMap.get(typeKey);
    }

    /**
     * Copies Arrays.asList into a new ArrayList so the stored list can grow and does not share the
     * varargs array.
     */
    private static ArrayList<String> newResCodeList(String... resCode) {
        return new ArrayList<>(Arrays.asList(resCode));
    }
}
