/*
 * Holds a meeting booking: baseInfo has the booker, attendance and resource text, and
 * otherServeList has the extra services. Money amounts are private doubles that are read only
 * through getters passing them through the shared static getYuan, so callers get two-decimal
 * strings rather than raw numbers. The elevator flag is likewise exposed only as display text.
 */
package com.jallatro.order.module.apply.model;

import java.text.DecimalFormat;
import java.util.List;

public class MeetingDetailInfo {

    public String getTotal() {
        return getYuan(total);
    }

    public String getServiceCostTotal() {
        return getYuan(serviceCostTotal);
    }

    public String getPlaceCostTotal() {
        return getYuan(placeCostTotal);
    }

    /**
     * Kept private so outside code sees these amounts only as the yuan strings returned by the
     * getters above.
     */
    private double total;
    private double serviceCostTotal;
    private double placeCostTotal;

    // Amounts are stored in fen; converts to yuan with two decimals
    public static String getYuan(double money) {
        String result = "0.00";
        // Example: 12345 becomes "123.45", and 5 becomes "0.05" because the pattern forces at
        // least one integer digit and exactly two decimals.
        double yuan = money / 100.0;
        // If formatting throws, the exception is swallowed and the preset "0.00" is returned.
        try {
            DecimalFormat df = new DecimalFormat("#0.00");
            result = df.format(yuan);
        } catch (Exception e) {
        }
        return result;
    }

    public BaseInfoinfo baseInfo;
    public List<OtherServeListinfo> otherServeList;

    public static class BaseInfoinfo {
        public String refType;
        public String refId;
        public String orderId;
        public String remark;
        public String title;


        public String bookPersonName;
        public String bookContactTel;
        public String meetingLeader;
        public String meetingPersonCount;
        public String meetingReason;
        public String meetingResources;
        public String orderBookingTime;
        public String resourceName;
        public String resourceTime;
        private String isNeedElevator;

        /**
         * Maps the raw flag to text: "1" gives 需要 (needed); "0", null or any other value gives 不需要
         * (not needed), and the constant-first equals calls keep null from throwing.
         */
        public String isNeedElevator(){
            if("0".equals(isNeedElevator)){
                return "不需要";
            }else if("1".equals(isNeedElevator)){
                return "需要";
            }else{
                return "不需要";
            }
        }
    }

    public static class OtherServeListinfo {
        public String serviceName;
        public String serviceCount;
        private double servicePrice;
        private double total;

        /**
         * Both amounts go through getYuan, so a stored 2500 comes back as "25.00".
         */
        public String getServicePrice() {
            return getYuan(servicePrice);
        }

        public String getTotal() {
            return getYuan(total);
        }

        public String unit;
        public String servicesPicUrl;
        public String remark;
        public String prodPriceId;
        public String serviceStatus;
    }
}
