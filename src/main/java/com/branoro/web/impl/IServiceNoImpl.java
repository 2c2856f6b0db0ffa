package com.branoro.web.impl;

import com.branoro.web.IServiceNo;

/**
 * The binder pool's IServiceNo service; pages look it up but call nothing on it.
 */
public class IServiceNoImpl extends IServiceNo.Stub {
}
