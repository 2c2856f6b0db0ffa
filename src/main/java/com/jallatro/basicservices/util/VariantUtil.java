/*
 * Small helpers for the visitor module that format phone numbers for display and give the required
 * visitor fields.
 */
package com.jallatro.basicservices.util;

import android.text.TextUtils;

import com.jallatro.basicservices.module.user.util.CustomerTextUtil;
import com.jallatro.basicservices.module.visitor.model.VisitorRequired;

public class VariantUtil {

    /**
     * 格式化电话号码，格式化结果为空时返回原号码
     */
    public static String changePhoneFormat(String phone){
        String tmp = CustomerTextUtil.formatPhone(phone);
        // A null or empty formatted result falls back to the raw input.
        if(!TextUtils.isEmpty(tmp)){
            return tmp;
        }else{
            return phone;
        }
    }

    public static VisitorRequired[] getVisitorRequireds(){
        // A new array is built on every call, so a caller may change it without affecting other
        // callers.
        VisitorRequired[] result = new VisitorRequired[]{VisitorRequired.VISITOR_NAME, VisitorRequired.ID_NUMBER};
        return result;
    }
}
