package com.garvira.sportal.entry;

import java.io.Serializable;

/**
 * The app's own entry in the gateway's app list, for apps built on the SDK. The gateway this
 * project talks to sends none, so the user data keeps it null.
 */
public class SPAppInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
