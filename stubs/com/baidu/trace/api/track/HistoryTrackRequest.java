/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace; no registry serves it): a query for an entity's track between two times (seconds).
 */
package com.baidu.trace.api.track;

import com.baidu.trace.model.ProcessOption;

public class HistoryTrackRequest {
    public final int tag;
    public final long serviceId;
    public final String entityName;
    public long startTime, endTime;
    boolean processed;
    public ProcessOption processOption;

    public HistoryTrackRequest(int tag, long serviceId, String entityName) {
        this.tag = tag;
        this.serviceId = serviceId;
        this.entityName = entityName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public void setProcessOption(ProcessOption processOption) {
        this.processOption = processOption;
    }
}
