package com.branoro.msmartsdk.access.cloud.push;

public class HomeMemberQuit extends DataPushMsg {

    /**
     * Public and non-final, so getEventCode reports whatever value this field currently holds.
     */
    public int eventCode = 0x6018;
    /**
     * the notice
     */
    private String tips;
    /**
     * the quit account
     */
    private String loginAccount;
    /**
     * the quit account user_id
     */
    private String userId;
    /**
     * the home group number
     */
    private String homegroupNumber;
    /**
     * the home group id
     */
    private String homegroupId;

    @Override
    public String getTips() {
        return tips;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getUserId() {
        return userId;
    }

    public String getHomegroupNumber() {
        return homegroupNumber;
    }

    public String getHomegroupId() {
        return homegroupId;
    }

    @Override
    public int getEventCode() {
        return eventCode;
    }

}
