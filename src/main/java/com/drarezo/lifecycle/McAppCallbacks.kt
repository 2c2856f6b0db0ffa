package com.drarezo.lifecycle

/**
 * These callbacks are dispatched by McLifecycleProvider only when the Application object
 * implements this interface; otherwise none fire.
 */
interface McAppCallbacks {
    /**
     * Call when app is first run.
     *
     * [ContentProvider] instances are created before [Application] instances,
     *
     * so you must listening the callback to get first run event
     */
    fun onAppStartup()

    /**
     * Call when app move to background.
     *
     * @param activeDuration return the last foreground duration
     */
    fun onAppBackground(activeDuration: Long)

    /**
     * Call when app move to foreground.
     *
     * @param duration return the last background duration
     */
    fun onAppForeground(duration: Long)
}
