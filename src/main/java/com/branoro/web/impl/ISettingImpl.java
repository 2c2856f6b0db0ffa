package com.branoro.web.impl;

import com.branoro.web.ISetting;

/**
 * The binder pool's ISetting service; pages look it up but call nothing on it.
 */
public class ISettingImpl extends ISetting.Stub {
}
