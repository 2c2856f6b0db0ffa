/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace; no registry serves it): the answer to a track query.
 */
package com.baidu.trace.api.track;

import java.util.List;

public class HistoryTrackResponse {
    private final int tag;
    private final String entityName;
    private final List<TrackPoint> trackPoints;

    public HistoryTrackResponse(int tag, String entityName, List<TrackPoint> trackPoints) {
        this.tag = tag;
        this.entityName = entityName;
        this.trackPoints = trackPoints;
    }

    public int getTag() {
        return tag;
    }

    public String getEntityName() {
        return entityName;
    }

    public int getSize() {
        return trackPoints.size();
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
