package com.branoro.msmartsdk.business;

import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

/**
 * SDK内部事件分发：由 MSmartEventCenter.dispatchInternalEvent 按事件码交给设备管理或设备池处理
 */
public interface MSmartEventDispatcher {

    MSmartErrorMessage dispatchSDKEvent(MSmartEvent event);
}
