/*
 * Score report for one work order: a list of node instances, each with its own list of score
 * detail rows, with every value kept as a string.
 */
package com.jallatro.order.module.order.model;

import android.text.TextUtils;

import java.util.List;

public class ScoreOrderReportDetailInfo {

    public List<NodeInstInfo> nodeInstList;
    public String serviceOrderId;
    public String evalueRatio;
    public String reviewScoreTotal;
    public String resultCodeName;
    public String resultCode;
    public String templateName;

    /**
     * Maps null or empty to "-" and returns any other string as is, so "" gives "-" and "85" gives
     * "85".
     */
    public static String setDefaultValue(String str){
        return  TextUtils.isEmpty(str) ? "-" : str;
    }

 public static class NodeInstInfo{
        public String nodeInstName;
        public List<ScoreDetailInfo> scoreDetailList;
        public String supflagRatio;
        public String statScore;

        public static class ScoreDetailInfo{
            public String reviewScore;
            public String reviewUseCount;
            public String scoreName;
            public String applyScore;
            public String score;
            public String useCount;
            public String catalogName;
        }
    }
}
