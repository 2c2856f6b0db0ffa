/*
 * Content provider that holds app-wide lifecycle state and is driven only through call(). Activity
 * start and stop messages move a started-activity counter. When that counter moves between zero
 * and one, foreground and background callbacks fire on the Application, with durations taken from
 * stored timestamps. The provider also answers whether the app is in the background and keeps a
 * Bundle that callers merge into and read back. Insert, query, update and delete all throw.
 */
package com.drarezo.lifecycle

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

class McLifecycleProvider : ContentProvider() {

    companion object {
        const val METHOD_IS_APP_BACKGROUND = "isAppBackground"
        const val METHOD_ACTIVITY_CREATE = "create"
        const val METHOD_ACTIVITY_START = "start"
        const val METHOD_ACTIVITY_STOP = "stop"
        const val METHOD_SAVE = "save"
        const val METHOD_RESTORE = "restore"
    }

    private var mUri: Uri? = null
    /**
     * Set by the first create message, so onAppStartup fires once per provider instance.
     */
    private var flag: Boolean = false
    /**
     * Activities currently between start and stop; zero means the app is in the background.
     */
    private var numStarted: Int = 0
    /**
     * Zero until the first foreground; while a timestamp is still zero, the matching duration is
     * reported as 0.
     */
    private var appResumedTimestamp: Long = 0
    private var appBackgroundTimestamp: Long = 0
    /**
     * Store for save/restore. It is also returned as the non-null answer to the background query.
     */
    private var mBundle = Bundle()

    /**
     * Reads this provider's authority from the package manager; any exception is printed and gives
     * null.
     */
    private fun queryAuthority(context: Context): String? {
        try {
            val componentName = ComponentName(context, McLifecycleProvider::class.java.name)
            val mgr = context.packageManager
            if (mgr != null) {
                val providerInfo = mgr.getProviderInfo(componentName, 0)
                return providerInfo.authority
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    override fun onCreate(): Boolean {
        val context = context ?: return false
        // Without a context or an authority, onCreate reports failure.
        val authority = queryAuthority(context) ?: return false
        if (mUri == null) {
            mUri = Uri.parse("content://$authority")
        }

        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("Not implement in McLifecycle")
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor? {
        throw UnsupportedOperationException("Not implement in McLifecycle")
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Not implement in McLifecycle")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Not implement in McLifecycle")
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val context = context ?: return null
        val applicationContext = context.applicationContext
        // If the Application does not implement McAppCallbacks, every method returns null,
        // including the background query, which McAppContext then reads as foreground.
        if (applicationContext !is McAppCallbacks) return null
        when (method) {
            // A non-null result means background. The result is mBundle itself, so it also carries
            // any saved values.
            METHOD_IS_APP_BACKGROUND -> return if (numStarted == 0) {
                mBundle
            } else {
                null
            }
            METHOD_ACTIVITY_CREATE -> if (!flag) {
                flag = true
                applicationContext.onAppStartup()
            }
            METHOD_ACTIVITY_START -> {
                if (numStarted == 0) {
                    appResumedTimestamp = System.currentTimeMillis()
                    // Fires only on the 0 to 1 transition. For example, background at 1000 ms and
                    // a start at 6000 ms report 5000, and the very first start reports 0.
                    applicationContext.onAppForeground(if (appBackgroundTimestamp > 0) System.currentTimeMillis() - appBackgroundTimestamp else 0)
                }
                numStarted++
            }
            METHOD_ACTIVITY_STOP -> {
                // The counter is decremented before the check, so only the last stop (1 to 0)
                // triggers onAppBackground with the time since the last foreground.
                numStarted--
                if (numStarted == 0) {
                    appBackgroundTimestamp = System.currentTimeMillis()
                    applicationContext.onAppBackground(if (appResumedTimestamp > 0) System.currentTimeMillis() - appResumedTimestamp else 0)
                }
            }
            METHOD_SAVE -> {
                if (extras != null) {
                    // Merges extras into the stored bundle, overwriting keys already present; a
                    // null extras changes nothing.
                    mBundle.putAll(extras)
                }
            }
            // Returns the accumulated bundle. Create, start, stop and save all end at the null
            // below.
            METHOD_RESTORE -> return mBundle
        }

        return null
    }

}
