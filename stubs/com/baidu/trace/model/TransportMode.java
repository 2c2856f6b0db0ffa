/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace; no registry serves it): how the tracked person moves (for map matching).
 */
package com.baidu.trace.model;

public enum TransportMode {
    driving, riding, walking
}
