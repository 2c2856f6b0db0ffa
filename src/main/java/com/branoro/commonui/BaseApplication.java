/*
 * Application base that, on creation, initialises preferences, locale and the app manager, and
 * registers an activity lifecycle listener. It keeps text at default size by resetting the
 * resource configuration whenever the font scale differs from 1. It also acts as a hub for
 * McAppCallbacks: listeners are added and removed under a lock on one shared list. Startup,
 * foreground and background events go to a snapshot copy of that list, in registration order.
 */
package com.branoro.commonui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;

import com.drarezo.IReport;
import com.drarezo.lifecycle.McAppCallbacks;
import com.drarezo.lifecycle.McAppContext;
import com.drarezo.lifecycle.McLifecycleCallbacks;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.McPreferences;

import java.util.ArrayList;

public abstract class BaseApplication extends MultiDexApplication implements IReport, McAppCallbacks, McAppContext {
  /**
   * Guarded by its own monitor; every read and write goes through a synchronized block on this
   * list.
   */
  private final ArrayList<McAppCallbacks> mcAppCallbacksList = new ArrayList<>();

  @Override
  public void onCreate() {
    super.onCreate();
    McPreferences.Companion.init(this);
    LocaleHelper.onAttach(this);
    AppManager.attach(this);
    registerActivityLifecycleCallbacks(new McLifecycleCallbacks());
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Calling getResources here runs the reset below before the superclass handles the change.
    if (newConfig.fontScale != 1) {
      getResources();
    }
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public Resources getResources() {
    Resources res = super.getResources();
    // Resetting to defaults puts fontScale back to 1, so a later call sees 1 and skips the update;
    // e.g. a system scale of 1.3 is replaced by 1.0.
    if (res.getConfiguration().fontScale != 1) {//非默认值
      Configuration newConfig = new Configuration();
      newConfig.setToDefaults();//设置默认
      res.updateConfiguration(newConfig, res.getDisplayMetrics());
    }
    return res;
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }

  @Override
  public final void onAppStartup() {
    for (McAppCallbacks mcAppCallbacks : callbacksSnapshot()) {
      mcAppCallbacks.onAppStartup();
    }
  }

  /** A copy taken under the lock, so a callback may register or unregister during dispatch. */
  private ArrayList<McAppCallbacks> callbacksSnapshot() {
    synchronized (mcAppCallbacksList) {
      return new ArrayList<>(mcAppCallbacksList);
    }
  }

  @Override
  public void onAppForeground(long activeDuration) {
    for (McAppCallbacks mcAppCallbacks : callbacksSnapshot()) {
      mcAppCallbacks.onAppForeground(activeDuration);
    }
  }

  @Override
  public final void onAppBackground(long activeDuration) {
    for (McAppCallbacks mcAppCallbacks : callbacksSnapshot()) {
      mcAppCallbacks.onAppBackground(activeDuration);
    }
  }

  @Override
  public void registerMcAppCallbacks(@NonNull McAppCallbacks l) {
    synchronized (mcAppCallbacksList) {
      mcAppCallbacksList.add(l);
    }
  }

  @Override
  public void unregisterMcAppCallbacks(@NonNull McAppCallbacks l) {
    synchronized (mcAppCallbacksList) {
      mcAppCallbacksList.remove(l);
    }
  }

  @Override
  public boolean isAppBackground() {
    return McAppContext.DefaultImpls.isAppBackground(this);
  }
}
