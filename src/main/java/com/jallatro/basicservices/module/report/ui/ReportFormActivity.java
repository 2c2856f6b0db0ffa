/*
 * Shows a web-rendered report whose URL arrives in the launching intent, and lets the user pick
 * report filters from a popup. On start it loads the page and also asks ReportProcessor for the
 * filter groups of the service named at the end of the URL. When that request succeeds, it builds
 * the popup, preselects the first option of each group and pushes those choices to the page. The
 * defaults and any later popup choices both reach the page only through loadReportDate, which
 * calls the page's JavaScript route function.
 */
package com.jallatro.basicservices.module.report.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.common.ui.WebHtmlActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.report.action.ReportSetting;
import com.jallatro.basicservices.module.report.logic.ReportProcessor;
import com.jallatro.basicservices.module.report.model.OptionInfo;
import com.jallatro.basicservices.module.report.model.ReportOptionInfo;
import com.jallatro.basicservices.module.report.view.ReportOptionPopwindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Route(name = "报表",path = "/basicservices/report/activity/report_form")
public class ReportFormActivity extends WebHtmlActivity implements View.OnClickListener {
    private ReportOptionPopwindow mReportOptionPopwindow;
    /**
     * Filter values sent with the first load, keyed by each group's param name; the map is cleared
     * and refilled on each successful option response.
     */
    private Map<String, String> initParam = new HashMap<>();

    @Override
    protected void initDatas() {
        mTitleTv.setText(R.string.report_detail);
        Button rbtn = (Button) findViewById(R.id.RButton);
        rbtn.setVisibility(View.VISIBLE);
        rbtn.setText(R.string.report_select);
        rbtn.setOnClickListener(this);

        // Without extras there is no URL to show, so the activity closes.
        if (getIntent().getExtras() == null) {
            finish();
        } else {
            mLoadUrl = getIntent().getExtras().getString("extra_menu_callurl");
            if (!TextUtils.isEmpty(mLoadUrl)) {
                // The service name is everything after the last '='; for "...?service=sales" it is
                // "sales". With no '=', lastIndexOf gives -1, so the whole URL is used.
                String serviceName = mLoadUrl.substring(mLoadUrl.lastIndexOf("=") + 1, mLoadUrl.length());
                getReportOptionByServiceName(serviceName);
                updateRequestUrl(mLoadUrl);
            }
        }
    }

    /**
     * The answer to this request arrives in onProcessSuccessResult under the
     * GET_REPORT_OPTION_INFO action id.
     */
    private void getReportOptionByServiceName(String serviceName) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("serviceName", serviceName);
        processNetAction(ReportProcessor.getInstance(), ReportSetting.GET_REPORT_OPTION_INFO, param);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LButton) {
            finish();
        } else if (id == R.id.RButton) {
            // The popup exists only after a successful option response; if it is missing or
            // already showing, the user gets the no_select_option message instead.
            if (mReportOptionPopwindow != null && !mReportOptionPopwindow.isShowing()) {
                mReportOptionPopwindow.showWindow(findViewById(R.id.title_bar));
            } else {
                show(R.string.no_select_option);
            }
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Only the option request is handled here; responses for other action ids are ignored.
        if (request.getActionId() == ReportSetting.GET_REPORT_OPTION_INFO) {
            if (response.getResultCode() == 0) {
                Object resultData = response.getResultData();
                if (resultData != null && resultData instanceof List) {
                    List<ReportOptionInfo> infoList = (List<ReportOptionInfo>) resultData;
                    mReportOptionPopwindow = new ReportOptionPopwindow(this, infoList);
                    if (infoList.size() > 0) {
                        initParam.clear();
                        if (infoList.size() > 0) {
                            for (ReportOptionInfo mInfo : infoList) {
                                // Groups with no options contribute no default value. For each
                                // other group, the first option is marked selected, so the popup
                                // and the first page load agree.
                                if (mInfo.optList != null && mInfo.optList.size() > 0) {
                                    OptionInfo info = mInfo.optList.get(0);
                                    info.isSelect = true;
                                    initParam.put(mInfo.param, info.key);
                                }
                            }
                        }
                        loadReportDate(initParam);
                    }
                }
            } else {
                show(R.string.load_select_option_fail);
            }
        }
    }

    /**
     * Serialises fixed device and user headers and the chosen filters to JSON and calls
     * route(header, param) in the page, for example
     * javascript:route({"source":...},{"date":"today"}). A null map does nothing, and nothing is
     * sent while mWebView is null.
     */
    public void loadReportDate(Map<String, String> reportMap) {
        if (reportMap != null) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("source", BaseProcessor.getSource());
            headers.put("version", Integer.toString(BaseProcessor.getVersion()));
            headers.put("deviceId", BaseProcessor.getDeviceId());
            headers.put("communityId", UserInfoPreferences.getInstance().getJobCommunityId());
            String header = new JSONObject(headers).toString();
            try {
                String param = new JSONObject(reportMap).toString();
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:route(" + header + "," + param + ")");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }
}
