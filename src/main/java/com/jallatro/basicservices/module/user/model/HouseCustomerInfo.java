/*
 * Response model for a lookup that returns one house with its arrears and the customers linked to
 * it, each with their own arrears. HouseQueryResultFragment receives DataBean through fragment
 * arguments, which is why the nested classes are Serializable. Fee amounts stay as raw strings and
 * are converted only in the getters.
 */
package com.jallatro.basicservices.module.user.model;

import com.framework.lib.net.model.AbstractIResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 房间号查询返回实体类
 */
public class HouseCustomerInfo extends AbstractIResponse<HouseCustomerInfo> implements Serializable {

    public DataBean data;

    @SuppressWarnings("CanBeFinal")
    public static class DataBean implements Serializable {

        public String totalCount;
        /**
         * Private raw string. Both getters divide it by 100, so "12345" gives 123.45.
         * Double.parseDouble throws for null or non-numeric text.
         */
        private String houseArrearageFee;
        public String houseName;
        public List<ResultListBean> resultList;

        public String getHouseArrearageFeeStr() {
            // String.valueOf of the double, so "5000" becomes "50.0", not "50".
            return String.valueOf(Double.parseDouble(this.houseArrearageFee)  / 100);
        }

        public double getHouseArrearageFee() {
            return Double.parseDouble(this.houseArrearageFee)  / 100;
        }

        public static class ResultListBean implements Serializable {

            public String houseId;
            public String houseName;
            public String custGender;
            public String custId;
            public String custPhone;
            public String custType;
            public String custName;
            public String organId;
            public String personType;
            public String custCard;
            private String custArrearageFee;
            public String communityName;

            /**
             * Same division by 100 for this customer's own arrears. For example, "250" gives
             * "2.5".
             */
            public String getCustArrearageFee() {
                return String.valueOf(Double.parseDouble(this.custArrearageFee) / 100);
            }
        }
    }

}
