/*
 * Merges SharedPreferences reading and editing into one interface backed by MMKV. Its put methods
 * return the same object, so calls chain without a separate editor. apply simply runs commit
 * synchronously, and change listeners are ignored, so callers never get change callbacks. MMKV
 * must be set up through init with a Context before newInstance or getDefault open a store.
 */
package com.drarezo.util

import android.content.Context
import android.content.SharedPreferences
import com.tencent.mmkv.MMKV

interface McPreferences : SharedPreferences, SharedPreferences.Editor {
    override fun commit(): Boolean

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        // no need to register
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        // no need to register
    }

    override fun putString(key: String?, value: String?): McPreferences

    override fun putInt(key: String?, value: Int): McPreferences

    override fun putLong(key: String?, value: Long): McPreferences

    override fun putFloat(key: String?, value: Float): McPreferences

    override fun putBoolean(key: String?, value: Boolean): McPreferences

    override fun putStringSet(key: String?, values: Set<String>?): McPreferences

    override fun remove(key: String?): McPreferences

    override fun clear(): McPreferences

    override fun apply() {
        commit()
    }

    fun importFromSharedPreferences(preferences: SharedPreferences)

    fun size(): Long

    fun allKeys(): Array<String>

    companion object {

        fun init(context: Context) {
            MMKV.initialize(context)
        }

        // With a null or empty mmapID, the implementation opens MMKV's default store instead of a
        // named one.
        fun newInstance(mmapID: String?, mode: Int = SINGLE_PROCESS_MODE, cryptKey: String?=null): McPreferences {
            return McPreferencesImpl(mmapID, mode, cryptKey)
        }

        fun getDefault(): McPreferences {
            return newInstance(null)
        }

        const val SINGLE_PROCESS_MODE = 1

        const val MULTI_PROCESS_MODE = 2
    }
}
