package com.framework.immersionbar;

/**
 * The state of the system bars that OnBarListener receives.
 */
public class BarProperties {
}
