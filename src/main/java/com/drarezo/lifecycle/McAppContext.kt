package com.drarezo.lifecycle

import android.content.Context
import android.net.Uri

/**
 * Provide some helper methods for app base context or component context
 *
 *
 * [Context] just is a proxy and it hasn't any implementation,
 *
 * so it has no method to control and check app global state.
 */
interface McAppContext {

    fun getApplicationContext(): Context

    /**
     * @return true when is in background, otherwise false.
     */
    fun isAppBackground() : Boolean {
        // The authority is packageName + ".McLifecycleProvider", so the provider must be
        // registered under exactly that authority.
        val uri = Uri.parse("content://" + getApplicationContext().packageName + "." +
                McLifecycleProvider::class.java.simpleName)
        val result = getApplicationContext().contentResolver?.call(
                uri,
                McLifecycleProvider.METHOD_IS_APP_BACKGROUND,
                null,
                null)
        // The provider returns a Bundle only while no activity is started. A null result,
        // including a missing resolver, reads as foreground.
        return result != null
    }

    fun registerMcAppCallbacks(callback: McAppCallbacks)

    fun unregisterMcAppCallbacks(callback: McAppCallbacks)
}
