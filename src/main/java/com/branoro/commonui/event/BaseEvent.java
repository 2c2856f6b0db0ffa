package com.branoro.commonui.event;

/** The base of events every BaseActivity receives. */
public class BaseEvent {
}
