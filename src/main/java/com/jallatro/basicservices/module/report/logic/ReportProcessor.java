/*
 * Parses the report option response into a list of ReportOptionInfo, each with a name, a param and
 * key/value choices. The list is stored as the response result data. The processor is reached
 * through its shared instance, with ReportSetting supplying the request definitions. Only
 * successful responses to the option request are parsed.
 */
package com.jallatro.basicservices.module.report.logic;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.basicservices.module.report.action.ReportSetting;
import com.jallatro.basicservices.module.report.model.OptionInfo;
import com.jallatro.basicservices.module.report.model.ReportOptionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportProcessor extends BaseProcessor {

    public static ReportProcessor getInstance() {
        return getInstance(ReportProcessor.class);
    }

    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        return ReportSetting.class;
    }

    @Override
    protected void processBusiness(IRequest request, IResponse response) {
        // Any other action, or a nonzero result code, leaves the result data untouched.
        if (request.getActionId() == ReportSetting.GET_REPORT_OPTION_INFO && response.getResultCode() == 0){
            JSONObject content  = (JSONObject)response.getNetOriginalData();
            // A missing or empty data array also leaves the result data unset, so the caller gets
            // no list at all rather than an empty one.
            if (content.has("data")){
                JSONArray array = content.optJSONArray("data");
                if (array != null && array.length() > 0){
                    List<ReportOptionInfo> infoList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++){
                        JSONObject obj = array.optJSONObject(i);
                        ReportOptionInfo info = new ReportOptionInfo();
                        // A missing name or param becomes an empty string, not null. The same
                        // applies to each option's key and value.
                        info.name = obj.optString("name","");
                        info.param = obj.optString("param","");
                        info.optList.clear();

                        // An entry without a value array keeps an empty optList but is still
                        // added. Example: [{name:"A",param:"p",value:[{key:"1",value:"x"}]}]
                        // yields one info holding one option.
                        JSONArray keyArray = obj.optJSONArray("value");
                        if (keyArray != null && keyArray.length() > 0){
                            for (int j = 0; j < keyArray.length();j++){
                                JSONObject js = keyArray.optJSONObject(j);
                                OptionInfo opt = new OptionInfo();
                                opt.key = js.optString("key","");
                                opt.value = js.optString("value","");
                                info.optList.add(opt);
                            }
                        }
                        infoList.add(info);
                    }
                    response.setResultData(infoList);
                }
            }

        }
    }
}
