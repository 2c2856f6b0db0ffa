package com.branoro.commonui.util;

/** The message-time helpers; they live in com.drarezo.util.TimeUtil. */
public class TimeUtil extends com.drarezo.util.TimeUtil {
}
