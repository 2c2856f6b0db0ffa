package com.branoro.luckymoney.model;

import java.util.List;

/**
 * A packet: its sender (jid), kind, amounts, shares and their takers. In the received history
 * unitAmount is what the user took.
 */
public class LMData {
    private int rid;
    private String jid;
    private int type;
    private String message;
    private double totalAmount;
    private double unitAmount;
    private double splitAmount;
    private double mySplitAmount;
    private int quantity;
    private int receivedCount;
    private boolean splitOver;
    private long duration;
    private String sendee;
    private int sendRecordId;
    private String createTime;
    private String expiredTime;
    private Details redEnvelopeDtls;

    /** A page of the shares taken. */
    public static class Details {
        private boolean hasNextPage;
        private List<RedEnvelopeDtlsList> list;

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public List<RedEnvelopeDtlsList> getList() {
            return list;
        }
    }

    public int getRid() {
        return rid;
    }

    public String getJid() {
        return jid;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getUnitAmount() {
        return unitAmount;
    }

    public double getSplitAmount() {
        return splitAmount;
    }

    public double getMySplitAmount() {
        return mySplitAmount;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getReceivedCount() {
        return receivedCount;
    }

    public boolean isSplitOver() {
        return splitOver;
    }

    public long getDuration() {
        return duration;
    }

    public String getSendee() {
        return sendee;
    }

    public int getSendRecordId() {
        return sendRecordId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public Details getRedEnvelopeDtls() {
        return redEnvelopeDtls;
    }
}
