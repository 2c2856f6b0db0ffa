/*
 * Response model whose DataBean holds a total count and a list of customers. Each customer carries
 * a list of houses, with house and customer arrears kept as raw strings. CustomerListActivity
 * passes the customer list through an Intent as a serialized list, so every nested class
 * implements Serializable.
 */
package com.jallatro.basicservices.module.user.model;

import com.framework.lib.net.model.AbstractIResponse;

import java.io.Serializable;
import java.util.List;

public class PhoneNameCustomerInfo extends AbstractIResponse<PhoneNameCustomerInfo> implements Serializable {

    public DataBean data;


    @SuppressWarnings("CanBeFinal")
    public static class DataBean implements Serializable {

        public String totalCount;
        public List<ResultListBean> resultList;


        public static class ResultListBean implements Serializable {

            public String custGender;
            public String custId;
            public String custPhone;
            public String custType;
            public String custName;
            public String organId;
            public String custCard;
            public String communityName;
            public String personType;
            public List<HouseListBean> houseList;

            public boolean isChecked = false;//是否选择业主

            public static class HouseListBean implements Serializable {

                public String houseId;
                public String houseName;
                /**
                 * Both arrears are private raw strings. Each getter divides by 100, so "800" gives
                 * 8.0, and parsing throws for null or non-numeric text.
                 */
                private String houseArrearageFee;
                private String custArrearageFee;

                public String getHouseArrearageFeeStr() {
                    return String.valueOf(Double.parseDouble(this.houseArrearageFee)  / 100);
                }

                /**
                 * Numeric form, suitable for comparing with 0. The Str getter returns the same
                 * value as text.
                 */
                public double getHouseArrearageFee() {
                    return Double.parseDouble(this.houseArrearageFee)  / 100;
                }

                public String getCustArrearageFeeStr() {
                    return String.valueOf(Double.parseDouble(this.custArrearageFee) / 100);
                }
            }
        }
    }
}
