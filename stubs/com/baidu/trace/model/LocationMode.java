/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace; no registry serves it): which providers the trace gathers with.
 */
package com.baidu.trace.model;

public enum LocationMode {
    High_Accuracy, Battery_Saving, Device_Sensors
}
