package com.branoro.web.impl;

import com.branoro.web.IGoogleMap;

/**
 * The binder pool's IGoogleMap service; pages look it up but call nothing on it.
 */
public class IGoogleMapImpl extends IGoogleMap.Stub {
}
