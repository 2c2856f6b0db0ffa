package com.dranoto.smartlife.frame.model;

/**
 * One access record: an open from this phone (type 0) or a card tap the lock reported (type 1).
 * result 0 means the door opened; otherwise it is the failure reason.
 */
public class Access {
    private int type;
    private String accountId;
    private int cardId;
    private int devId;
    private String lockId;
    private long startTime;
    private long endTime;
    private int result;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
