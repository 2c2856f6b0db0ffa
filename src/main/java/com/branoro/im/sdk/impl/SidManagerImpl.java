package com.branoro.im.sdk.impl;

import android.text.TextUtils;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.type.SidType;

import java.util.List;

public class SidManagerImpl implements SidManager {
    static final String APPKEY_MARK = "|";
    private static final String DEFAULT_DELIMITER = "#";

    static String delimiter() {
        String delimiter = MIMClient.getSidDelimiter();
        return TextUtils.isEmpty(delimiter) ? DEFAULT_DELIMITER : delimiter;
    }

    /**
     * My PC's sid is the user's uid joined to itself with the mark, e.g. "u1|u1": a chat of the
     * user with himself, not a unique sid.
     */
    private static boolean isMyPc(String sid) {
        int mark = sid.indexOf(APPKEY_MARK);
        return mark > 0 && sid.substring(0, mark).equalsIgnoreCase(sid.substring(mark + 1));
    }

    @Override
    public String getChatSid(String uid1, String uid2) {
        String a = uid1 == null ? "" : uid1.toLowerCase();
        String b = uid2 == null ? "" : uid2.toLowerCase();
        return a.compareTo(b) <= 0 ? a + delimiter() + b : b + delimiter() + a;
    }

    @Override
    public SidType getType(String sid) {
        if (TextUtils.isEmpty(sid)) {
            return SidType.UNKNOWN;
        }
        String original = getOriginalSid(sid);
        if ("group_aid".equals(original)) {
            return SidType.GROUP_AID;
        }
        if ("sn_aid".equals(original)) {
            return SidType.SN_AID;
        }
        if ("group_assistant".equals(original)) {
            return SidType.GROUP_ASSISTANT;
        }
        if (original.startsWith("notice==")) {
            return SidType.GROUP_NOTICE;
        }
        if (original.startsWith("service_no_") || original.startsWith("ser_no_") || original.startsWith("admin")) {
            return SidType.SERVICE_NO;
        }
        if (original.contains(delimiter()) || isMyPc(original)) {
            return SidType.CONTACT;
        }
        return SidType.GROUPCHAT;
    }

    @Override
    public String createUniqueSid(String sid, String appKey1, String appKey2) {
        if (TextUtils.isEmpty(sid) || sid.contains(APPKEY_MARK) || getType(sid) != SidType.CONTACT) {
            return sid;
        }
        String own = MIMClient.getAppKey();
        String other = null;
        if (!TextUtils.isEmpty(appKey1) && !TextUtils.equals(appKey1, own)) {
            other = appKey1;
        } else if (!TextUtils.isEmpty(appKey2) && !TextUtils.equals(appKey2, own)) {
            other = appKey2;
        }
        return other == null ? sid : sid + APPKEY_MARK + other;
    }

    @Override
    public String getOriginalSid(String sid) {
        if (sid == null) {
            return null;
        }
        int mark = sid.indexOf(APPKEY_MARK);
        return mark < 0 || isMyPc(sid) ? sid : sid.substring(0, mark);
    }

    @Override
    public String getCrossDomainAppkey(String sid) {
        int mark = sid == null ? -1 : sid.indexOf(APPKEY_MARK);
        return mark < 0 || isMyPc(sid) ? MIMClient.getAppKey() : sid.substring(mark + 1);
    }

    @Override
    public String getToId(String sid, String delimiter) {
        String original = getOriginalSid(sid);
        if (original == null || getType(original) != SidType.CONTACT) {
            return original;
        }
        // my PC's sid splits at its mark
        String[] parts = original.split(java.util.regex.Pattern.quote(TextUtils.isEmpty(delimiter) ? delimiter() : delimiter)
                + "|" + java.util.regex.Pattern.quote(APPKEY_MARK));
        String me = MIMClient.getUsername();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part) && !part.equalsIgnoreCase(me)) {
                return part;
            }
        }
        return parts.length > 0 ? parts[0] : original;
    }

    /**
     * The user's nickname in any stored team, else the account itself.
     */
    @Override
    public String getNickName(String uid) {
        try {
            List<Member> members = DaoFactory.getGroupMemberDao().queryForEq("account", uid);
            for (Member member : members) {
                if (!TextUtils.isEmpty(member.getNick_in_team())) {
                    return member.getNick_in_team();
                }
            }
        } catch (Exception e) {
            // no stored nickname
        }
        return uid;
    }
}
