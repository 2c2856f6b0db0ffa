package com.framework.router.facade.template;

import android.content.Context;

/**
 * A service reached by route path: one instance per path, given the application context once.
 */
public interface IProvider {

    void init(Context context);
}
