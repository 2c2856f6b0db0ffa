/*
 * Turns customer code strings into display labels taken from the app's string resources, and masks
 * the middle of a phone number. Each method is static and independent of the others, and the label
 * methods fetch the context from FrameworkInitializer on every call.
 */
package com.jallatro.basicservices.module.user.util;

import android.content.Context;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.jallatro.basicservices.R;

public class CustomerTextUtil {

    /**
     * Maps the codes 1000, 1001, 2000, 2001 and 4000 to their labels and returns the empty string
     * for any other code; custType must not be null, because a switch on a String dereferences it.
     */
    public static String getCustType(String custType) {
        Context context = FrameworkInitializer.getContext();
        String type = "" ;
        switch (custType) {
            case "1000":
                type = context.getString(R.string.home_owner);
                break;
            case "1001":
                type = context.getString(R.string.home_owner_member);
                break;
            case "2000":
                type = context.getString(R.string.tenement);
                break;
            case "2001":
                type = context.getString(R.string.tenement_member);
                break;
            case "4000":
                type = context.getString(R.string.visitor);
                break;
        }
        return type;
    }

    public static String getPersonType(String personType) {
        Context context = FrameworkInitializer.getContext();
        // Only the exact value "2" gives the company label; anything else, null included, gives
        // the person label.
        return "2".equals(personType) ? context.getString(R.string.company_customer) : context.getString(R.string.person_customer);
    }

    public static String getGender(String custGender) {
        Context context = FrameworkInitializer.getContext();
        String sex = "" ;
        // Empty or null input returns before the switch, so the switch never receives null.
        if (TextUtils.isEmpty(custGender)) {
            return "";
        }
        switch (custGender) {
            case "0":
                sex = context.getString(R.string.gender_woman);
                break;
            case "1":
                sex = context.getString(R.string.gender_man);
                break;
        }
        return sex;
    }

    /**
     * Returns null for null, empty, shorter-than-4 or longer-than-20 input; otherwise it
     * overwrites four characters around the middle with asterisks.
     */
    public static String formatPhone(String phone){
        String formatPhone = null ;
        if(TextUtils.isEmpty(phone) || phone.length() < 4 || phone.length() > 20){
            return formatPhone;
        }
        //从中间截取
        int length = phone.length() ;
        int halfLength = length / 2 ;
        // Example: "13812345678" has length 11, so halfLength is 5, start is 3 and end is 7,
        // giving "138****5678"; a 4-character input gives start 0 and end 4, so it becomes "****".
        int start = halfLength - 2 ;
        int end ;
        if((halfLength + 2) > length){
            end = length ;
        } else {
            end = halfLength + 2 ;
        }
        StringBuilder strBuilder = new StringBuilder(phone);
        strBuilder.replace(start,end,"****");
        formatPhone = strBuilder.toString();
        return formatPhone ;
    }
}
