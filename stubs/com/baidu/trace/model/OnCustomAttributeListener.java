/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace; no registry serves it): asked for the custom attributes of each gathered point.
 */
package com.baidu.trace.model;

import java.util.Map;

public interface OnCustomAttributeListener {
    Map<String, String> onTrackAttributeCallback();

    Map<String, String> onTrackAttributeCallback(long locTime);
}
