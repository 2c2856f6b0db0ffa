package com.garvira.sportal.sdk;

public final class SPInjection {

	// Disable the injection support
	public static final boolean SP_INJECTION = false;

	public SPInjection() {
	}
}
