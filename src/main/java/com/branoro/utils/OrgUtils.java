/*
 * Formats organization names and fills a subtitle TextView from an OrganizationUser, hiding the
 * view whenever the text is empty. The subtitle field is chosen by DisplayField and defaults to
 * the position name.
 */
package com.branoro.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.model.OrganizationUser;
import com.solrorix.dc.R;

public class OrgUtils {

    private static final String DEPARTMENT_DIVIDER = "_";

    /**
     * 判断组织名称
     */
    public static String getShowName(Context context, String name, String enName) {
        // Example: "Alpha" and "Beta" give "Alpha(Beta)"; equal names, or an empty English name,
        // give "Alpha" alone.
        String displayName;
        if (TextUtils.equals(name, enName)) {
            displayName = name;
        } else if (TextUtils.isEmpty(enName)) {
            displayName = name;
        } else {
            displayName = name + "(" + enName + ")";
        }
        // A resource flag decides whether the combined form or only the plain name is returned.
        if (context.getResources().getBoolean(R.bool.access_show_en_name)) {
            return displayName;
        } else {
            return name;
        }
    }

    public static void setShowSubtitle(TextView tvSubtitle, String content) {
        if (TextUtils.isEmpty(content)) {
            tvSubtitle.setVisibility(View.GONE);
        } else {
            tvSubtitle.setVisibility(View.VISIBLE);
            tvSubtitle.setText(content);
        }
    }

    public static void setShowSubtitle(TextView tvSubtitle, OrganizationUser organizationUser) {
        setShowSubtitle(tvSubtitle, organizationUser, DisplayField.PositionName);
    }

    public static void setShowSubtitle(TextView tvSubtitle, OrganizationUser organizationUser, DisplayField flag) {
        if (organizationUser == null) {
            tvSubtitle.setVisibility(View.GONE);
            return;
        }

        String subtitle = null;

        // None falls to the default case and leaves subtitle null, so the view is hidden.
        switch (flag) {
            case PositionName:
                subtitle = organizationUser.getPositionname();
                break;
            case DepartmentName:
                //  优先取英文部门
                if (SystemUtil.isCnLanguage(tvSubtitle.getContext())
                        || TextUtils.isEmpty(organizationUser.getDepartmentnameEn())) {
                    // When the UI is in Chinese, or the user has no English department name, the
                    // local department name is used.
                    subtitle = organizationUser.getDepartmentname();
                } else {
                    subtitle = organizationUser.getDepartmentnameEn();
                }

                //  一级部门切割是_下划线
                int dividerIndex = TextUtils.isEmpty(subtitle) ? -1 : subtitle.lastIndexOf(DEPARTMENT_DIVIDER);
                // Keeps only the part after the last underscore, and only when that underscore is
                // neither the first nor the last character: "A_B_C" becomes "C", while "_C" and
                // "C_" stay whole.
                if (dividerIndex > 0 && dividerIndex < subtitle.length() - 1) {
                    subtitle = subtitle.substring(subtitle.lastIndexOf(DEPARTMENT_DIVIDER) + 1);
                }
                break;
            case Email:
                subtitle = organizationUser.getMail();
                break;
            default:
                break;
        }

        if (TextUtils.isEmpty(subtitle)) {
            tvSubtitle.setVisibility(View.GONE);
        } else {
            tvSubtitle.setVisibility(View.VISIBLE);
            tvSubtitle.setText(subtitle);
        }

    }

    //  可显示的邮箱/部门/职位
    public enum DisplayField {
        None,
        PositionName,
        DepartmentName,
        Email
    }

}
