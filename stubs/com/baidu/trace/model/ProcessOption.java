/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace; no registry serves it): how a queried track is cleaned up. The stand-in applies the radius threshold (points
 * less accurate than it are dropped); the rest is kept only.
 */
package com.baidu.trace.model;

public class ProcessOption {
    boolean needDenoise, needVacuate, needMapMatch;
    int radiusThreshold;
    TransportMode transportMode = TransportMode.driving;

    public void setNeedDenoise(boolean needDenoise) {
        this.needDenoise = needDenoise;
    }

    public void setNeedVacuate(boolean needVacuate) {
        this.needVacuate = needVacuate;
    }

    public void setNeedMapMatch(boolean needMapMatch) {
        this.needMapMatch = needMapMatch;
    }

    public void setRadiusThreshold(int radiusThreshold) {
        this.radiusThreshold = radiusThreshold;
    }

    public int getRadiusThreshold() {
        return radiusThreshold;
    }

    public void setTransportMode(TransportMode transportMode) {
        this.transportMode = transportMode;
    }
}
