package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.type.SidType;

/**
 * Session ids. A one-to-one chat's sid is the two accounts, sorted, joined by the sid delimiter;
 * a group chat's sid is its team id. A chat with a user of another app key is stored under the
 * unique sid: the sid, "|", and that app key. My PC's sid is the user's uid joined to itself with
 * "|" (e.g. "u1|u1"): a one-to-one chat of the user with himself.
 */
public interface SidManager {
    String getChatSid(String uid1, String uid2);

    SidType getType(String sid);

    String createUniqueSid(String sid, String appKey1, String appKey2);

    String getOriginalSid(String sid);

    /**
     * The other side's app key of a unique sid; this client's own for any other sid.
     */
    String getCrossDomainAppkey(String sid);

    /**
     * The other party of a one-to-one sid, the sid itself for any other.
     */
    String getToId(String sid, String delimiter);

    String getNickName(String uid);
}

