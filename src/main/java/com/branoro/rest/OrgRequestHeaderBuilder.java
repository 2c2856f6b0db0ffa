package com.branoro.rest;

import android.text.TextUtils;

import com.branoro.model.OrganizationUser;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The "data_field" header of the org directory requests: which fields of the users to send. A
 * stored user remembers the header he was fetched with (lastQueryHeader), so a request for more
 * fields than that fetches him again.
 */
public class OrgRequestHeaderBuilder {

    private static final String[] MIN = {"uid", "cn", "en", "appkey", "departmentnumber", "departmentname",
            "departmentnameEn", "codeDept", "photo"};
    private static final String[] MAX = {"uid", "cn", "en", "appkey", "departmentnumber", "departmentname",
            "departmentnameEn", "codeDept", "photo", "companyname", "companynumber", "employeenumber", "empstatus",
            "gender", "mail", "mobile", "telephonenumber", "position", "positionname", "positionnameEn",
            "positiontype", "positionIdx", "rank", "py", "signature", "manager", "displayId", "extras",
            "contactExtras", "modifytimestamp"};

    private final Set<String> fields = new LinkedHashSet<>();

    private OrgRequestHeaderBuilder(String[] fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    /** The fields a name and a head picture need. */
    public static OrgRequestHeaderBuilder min() {
        return new OrgRequestHeaderBuilder(MIN);
    }

    /** Every field of a user. */
    public static OrgRequestHeaderBuilder max() {
        return new OrgRequestHeaderBuilder(MAX);
    }

    public OrgRequestHeaderBuilder withPositionName() {
        fields.add("positionname");
        return this;
    }

    public OrgRequestHeaderBuilder withPinyin() {
        fields.add("py");
        return this;
    }

    public OrgRequestHeaderBuilder withPositionNameEn() {
        fields.add("positionnameEn");
        return this;
    }

    public OrgRequestHeaderBuilder withTelNumber() {
        fields.add("telephonenumber");
        return this;
    }

    public OrgRequestHeaderBuilder withMobile() {
        fields.add("mobile");
        return this;
    }

    public OrgRequestHeaderBuilder withMail() {
        fields.add("mail");
        return this;
    }

    public OrgRequestHeaderBuilder withContactExtras() {
        fields.add("contactExtras");
        return this;
    }

    public OrgRequestHeaderBuilder withDepartmentName() {
        fields.add("departmentname");
        return this;
    }

    public OrgRequestHeaderBuilder withDepartmentNameEn() {
        fields.add("departmentnameEn");
        return this;
    }

    /** The header's value: the fields joined by commas. */
    public String build() {
        return TextUtils.join(",", fields);
    }

    /** How many of these fields the stored user was not fetched with. */
    public int compareLength(OrganizationUser user) {
        Set<String> had = new LinkedHashSet<>();
        if (user != null && !TextUtils.isEmpty(user.getLastQueryHeader())) {
            had.addAll(Arrays.asList(user.getLastQueryHeader().split(",")));
        }
        int more = 0;
        for (String field : fields) {
            if (!had.contains(field)) {
                more++;
            }
        }
        return more;
    }

    @Override
    public String toString() {
        return build();
    }
}
