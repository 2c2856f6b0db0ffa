package com.branoro.event;

/**
 * MUCServerList请求成功后强制刷新event
 */
public class MucServerListOkEvent {
}
