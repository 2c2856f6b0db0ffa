/*
 * Forwards activity create, start and stop events to McLifecycleProvider through
 * ContentResolver.call. The started-activity count and the foreground/background timing are
 * therefore kept in the provider. Resume, pause, save-state and destroy events are ignored.
 */
package com.drarezo.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle

class McLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        call(activity, McLifecycleProvider.METHOD_ACTIVITY_CREATE)
    }

    override fun onActivityStarted(activity: Activity) {
        call(activity, McLifecycleProvider.METHOD_ACTIVITY_START)
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        call(activity, McLifecycleProvider.METHOD_ACTIVITY_STOP)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    /**
     * The authority is the package name plus the provider's simple class name, the same URI
     * McAppContext uses. The provider must be registered under it.
     */
    private fun call(context: Context, method: String) {
        val uri = Uri.parse("content://" + context.packageName + "." +
                McLifecycleProvider::class.java.simpleName)
        context.getContentResolver().call(uri, method, null, null)
    }
}
