/*
 * Request body for the calendar sort call: a start and end time in epoch milliseconds, plus a
 * fixed array of four query entries, one per group. The array has no accessor and still reaches
 * the JSON body because Gson serializes private fields by reflection.
 */
package com.solrorix.dc.coco;

import java.io.Serializable;

public class CocoRequest implements Serializable {
    private long startTime;
    private long endTime;
    private QueryInfo[] queryInfos = new QueryInfo[4];

    public CocoRequest() {
        // Leaves slots 0 to 3 holding the groups TASK, CALENDAR, CONFERENCE and IMIP in that
        // order. Each has an empty Object as its payload, which Gson writes as an empty JSON
        // object.
        for (int i = 0; i < 4; i++) {
            queryInfos[0] = new QueryInfo();
            queryInfos[0].setGroup(CocoDetail.TASK);
            queryInfos[0].setQueryInfo(new Object());
            queryInfos[1] = new QueryInfo();
            queryInfos[1].setGroup(CocoDetail.CALENDAR);
            queryInfos[1].setQueryInfo(new Object());
            queryInfos[2] = new QueryInfo();
            queryInfos[2].setGroup(CocoDetail.CONFERENCE);
            queryInfos[2].setQueryInfo(new Object());
            queryInfos[3] = new QueryInfo();
            queryInfos[3].setGroup(CocoDetail.IMIP);
            queryInfos[3].setQueryInfo(new Object());

        }
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public class QueryInfo implements Serializable {
        private String group;
        private Object queryInfo;

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public Object getQueryInfo() {
            return queryInfo;
        }

        public void setQueryInfo(Object queryInfo) {
            this.queryInfo = queryInfo;
        }
    }
}
