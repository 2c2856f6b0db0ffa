/*
 * Serializable holder for a fee response: code and message texts plus a DataBean with payFee and
 * arrearage as strings.
 */
package com.jallatro.basicservices.module.user.model;

import java.io.Serializable;

public class CusFeeInfo implements Serializable {

    public String code;
    public String msg;
    public String message;
    public DataBean data;
    public static class DataBean implements Serializable {

        public String payFee;
        public String arrearage;


    }
}
