/*
 * Maps the report option request id to its server endpoint, sent as a form POST. build sets up
 * nothing for any other request type.
 */
package com.jallatro.basicservices.module.report.action;

import com.framework.lib.net.RequestSetting;

public class ReportSetting extends RequestSetting {

    @Deprecated
    public static final int GET_REPORT_OPTION_INFO = id();

    public ReportSetting(int actionId, Object params) {
        super(actionId, params);
    }

    @Override
    public void build(int requestType, Object params) {
        if (requestType == GET_REPORT_OPTION_INFO){
            url("uhomecp-admin/reportCommonApi/options.json").postForm();
        }
    }
}
