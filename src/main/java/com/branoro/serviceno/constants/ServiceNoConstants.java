/*
 * Collects shared string keys, prefixes and identifiers for service accounts, plus helpers that
 * build a session sid by adding a prefix to a service id. Every member is static, so the class is
 * used only through its members.
 */
package com.branoro.serviceno.constants;

public class ServiceNoConstants {


    public static final String IDENTIFIER_ANNTO = "com.branoro.connect.out.anntoshow";

    /**
     * 金融
     */
    public static final String IDENTIFIER_FINANCE = "com.branoro.mideaFinanceClient";

    /**
     * 邮件
     */
    public static final String IDENTIFIER_MAIL = "com.branoro.mideaemail";

    /**
     * 日程
     */
    public static final String IDENTIFIER_SCHEDULE = "com.branoro.mip.schedule";

    /**
     * Mcall导购
     */
    public static final String IDENTIFIER_SHOPPING = "com.branoro.msd.shoppingGuideCoNew";

    /**
     * 任务
     */
    public static final String IDENTIFIER_TASK = "com.branoro.msd.taskManagerNew";

    /**
     * 待办
     */
    public static final String IDENTIFIER_TODO = "com.branoro.mip.todo";

    /**
     * 机构帐号的sid已admin为开头
     */
    public static final String PREFIX_ADMIN = "admin";

    /**
     * These prefixes end in "==", so any string that starts with PREFIX_ADMIN_ also starts with
     * PREFIX_ADMIN, but not the other way round.
     */
    public static final String PREFIX_ADMIN_ = "admin==";
    
    public static final String PREFIX_NOTICE = "notice==";

    /**
     * The getSessionSid helpers below prepend PREFIX_SERVICR_NO; PREFIX_SER_NO is a separate,
     * shorter prefix.
     */
    public static final String PREFIX_SERVICR_NO = "service_no_";

    public static final String PREFIX_SER_NO = "ser_no_";

    public static final String MC_IDENTIFIER_TODO = "todo";

    public static final String MC_IDENTIFIER_SCHEDULE = "schedule";

    public static final String MC_IDENTIFIER_MAIL = "email";

    public static final String MC_IDENTIFIER_TASK = "task";

    //mc_id
    public static final String MAIL_DETAIL = "mc_id";

    //from
    public static final String MAIL_FROM = "from";

    //to
    public static final String MAIL_TO = "to";

    public static final String MAIL_ACTION = "action";

    /**
     * Action values are strings, so callers must compare them with equals rather than as numbers;
     * 0 pairs with home, 1 with detail and 2 with write-to.
     */
    public static final String MAIL_ACTION_HOME = "0";

    public static final String MAIL_ACTION_DETAIL = "1";

    public static final String MAIL_ACTION_WRITE_TO = "2";

    public static final String MIAL_COOKIE_KEY = "midea_sso_token";

    /**
     * Mx群发最大条数
     */
    public static final int MX_GROUP_INVITE_SIZE = Integer.MAX_VALUE;

    /**
     * Concatenates the prefix and the id, so "42" gives "service_no_42"; a null id gives
     * "service_no_null" under Java string concatenation.
     */
    public static final String getSessionSid(String serviceNoId){
        return PREFIX_SERVICR_NO + serviceNoId;
    }

    /**
     * Gives the same string as the String overload for the same digits, so 42 and "42" both become
     * "service_no_42"; a negative id keeps its sign, as in "service_no_-1".
     */
    public static final String getSessionSid(int serviceNoId){
        return PREFIX_SERVICR_NO + serviceNoId;
    }
}
