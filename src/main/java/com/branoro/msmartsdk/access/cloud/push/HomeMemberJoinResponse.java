/*
 * Push message for event code 0x6017 carrying the reply to a home group join request. It holds the
 * tips text, the accept flag, the admin and member accounts, and the group's id and number, each
 * exposed through a getter.
 */
package com.branoro.msmartsdk.access.cloud.push;

import android.text.TextUtils;

public class HomeMemberJoinResponse extends DataPushMsg {

    public int eventCode = 0x6017;
    /**
     * the reply content
     */
    private String tips;
    /**
     * "1": agree, anything else: deny
     */
    private String accept;
    /**
     * admin account
     */
    private String adminAccount;
    /**
     * member account
     */
    private String memAccount;
    /**
     * home group id
     */
    private String homegroupId;
    /**
     * home group number
     */
    private String homegroupNumber;

    @Override
    public String getTips() {
        return tips;
    }

    public boolean isAccept(){
        // A null or empty accept value counts as a denial, so equals never runs on null. For
        // example, "1" gives true and "0" gives false.
        if (TextUtils.isEmpty(this.accept)) return false;
        return this.accept.equals("1");
    }


    public String getAdminAccount() {
        return adminAccount;
    }

    public String getMemAccount() {
        return memAccount;
    }

    public String getHomegroupId() {
        return homegroupId;
    }

    public String getHomegroupNumber() {
        return homegroupNumber;
    }

    @Override
    public int getEventCode() {
        return eventCode;
    }
}
