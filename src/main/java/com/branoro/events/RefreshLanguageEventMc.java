package com.branoro.events;

/**
 * 刷新语言的事件
 */
public class RefreshLanguageEventMc extends McBaseEvent {
}
