package com.solrorix.dc.event;

/**
 * 刷新coco数据
 */

public class RefreshCocoEvent {
}
