package com.garvira.sportal.sdk.app;

import com.garvira.sportal.secid.uniq.SPUniqueIDPassActvity;

/**
 * The device-ID protection screen that SPUniqueIDProtection.start opens: the gesture (or face)
 * check of SPUniqueIDPassActvity, registered under the SDK's app package.
 */
public class SPSecIDUniqueActvity extends SPUniqueIDPassActvity {
}
