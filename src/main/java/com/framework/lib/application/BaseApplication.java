/*
 * A multidex application base whose termination is handed to FrameworkInitializer's registered
 * instance.
 */
package com.framework.lib.application;

import android.support.multidex.MultiDexApplication;

public abstract class BaseApplication extends MultiDexApplication {

  @Override
  public void onTerminate() {
    super.onTerminate();
    FrameworkInitializer.getInternalGetInstance().terminateApp();
  }
}
