/*
 * Reads and writes single values through ContentResolver.call on a provider whose authority is the
 * package name plus McLifecycleProvider's simple class name. Each getter calls the provider with
 * method "restore" and reads the key from the returned Bundle. Each setter sends a one-entry
 * Bundle with method "save". No state is held here, so every access makes a fresh provider call.
 */
package com.drarezo.util

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.drarezo.lifecycle.McLifecycleProvider

/**
 * 基于进程间共享的内存缓存
 */
class ProcessMemoryCache {

    private fun getCache(context: Context): Bundle? {
        val uri = Uri.parse("content://" + context.packageName + "." + McLifecycleProvider::class.java.simpleName)
        val resolver = context.contentResolver
        return resolver.call(uri, "restore", null, null)
    }

    fun getBoolean(context: Context, key: String?, defValue: Boolean): Boolean {
        val bundle = getCache(context)
        // A null Bundle from the provider yields defValue.
        return bundle?.getBoolean(key, defValue) ?: defValue
    }

    fun getInt(context: Context, key: String?, defValue: Int): Int {
        val bundle = getCache(context)
        return bundle?.getInt(key, defValue) ?: defValue
    }

    fun getLong(context: Context, key: String?, defValue: Long): Long {
        val bundle = getCache(context)
        return bundle?.getLong(key, defValue) ?: defValue
    }

    fun getFloat(context: Context, key: String?, defValue: Float): Float {
        val bundle = getCache(context)
        return bundle?.getFloat(key, defValue) ?: defValue
    }

    fun getString(context: Context, key: String?, defValue: String?): String? {
        val bundle = getCache(context)
        // getString is called without a default, so a stored null value also comes back as
        // defValue.
        return bundle?.getString(key) ?: defValue
    }

    fun <T : Parcelable> getParcelable(context: Context, key: String?, defValue: T?): T? {
        val bundle = getCache(context)
        return bundle?.getParcelable<T>(key) ?: defValue
    }

    fun putLong(context: Context, key: String?, value: Long) {
        // Each put sends only this key, and any merging with earlier values is left to the
        // provider.
        call(context, Bundle().apply { putLong(key, value) })
    }

    fun putInt(context: Context, key: String?, value: Int) {
        call(context, Bundle().apply { putInt(key, value) })
    }

    fun putBoolean(context: Context, key: String?, value: Boolean) {
        call(context, Bundle().apply { putBoolean(key, value) })
    }

    fun putFloat(context: Context, key: String?, value: Float) {
        call(context, Bundle().apply { putFloat(key, value) })
    }

    fun putString(context: Context, key: String?, value: String?) {
        call(context, Bundle().apply { putString(key, value) })
    }

    fun putParcelable(context: Context, key: String?, value: Parcelable?) {
        call(context, Bundle().apply { putParcelable(key, value) })
    }

    private fun call(context: Context, extras: Bundle) {
        val uri = Uri.parse("content://" + context.packageName + "." + McLifecycleProvider::class.java.simpleName)
        val resolver = context.contentResolver
        resolver.call(uri, "save", null, extras)
    }
}
