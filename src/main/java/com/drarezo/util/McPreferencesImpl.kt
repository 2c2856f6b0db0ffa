/*
 * Implements McPreferences by forwarding each read and write straight to one MMKV store chosen at
 * construction. Because edit returns this, every put acts on storage at once rather than waiting
 * for commit. A one-time migration copies an Android SharedPreferences file into the store,
 * guarded by a boolean flag kept in that same store.
 */
package com.drarezo.util

import android.content.SharedPreferences
import com.tencent.mmkv.MMKV

class McPreferencesImpl(mmapID: String?, val mode: Int, cryptKey: String?) : McPreferences {

    /**
     * A null ID and an empty ID both fall back to the default store for the given mode and key.
     */
    val mmkv: MMKV = if (mmapID.isNullOrEmpty()) {
        MMKV.defaultMMKV(mode, cryptKey)
    } else {
        MMKV.mmkvWithID(mmapID, mode, cryptKey)
    }

    override fun getAll(): Map<String, *> {
        return mmkv.all
    }

    override fun getString(key: String?, defValue: String?): String? {
        return mmkv.getString(key, defValue)
    }

    override fun getInt(key: String?, defValue: Int): Int {
        return mmkv.getInt(key, defValue)
    }

    override fun getLong(key: String?, defValue: Long): Long {
        return mmkv.getLong(key, defValue)
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        return mmkv.getFloat(key, defValue)
    }

    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return mmkv.getBoolean(key, defValue)
    }

    override fun getStringSet(key: String?, defValues: Set<String>?): Set<String>? {
        return mmkv.getStringSet(key, defValues)
    }

    override fun contains(key: String?): Boolean {
        return mmkv.contains(key)
    }

    override fun edit(): McPreferences {
        return this
    }

    override fun commit(): Boolean {
        return mmkv.commit()
    }

    override fun putString(key: String?, value: String?): McPreferences {
        mmkv.putString(key, value)
        return this
    }

    override fun putInt(key: String?, value: Int): McPreferences {
        mmkv.putInt(key, value)
        return this
    }

    override fun putLong(key: String?, value: Long): McPreferences {
        mmkv.putLong(key, value)
        return this
    }

    override fun putFloat(key: String?, value: Float): McPreferences {
        mmkv.putFloat(key, value)
        return this
    }

    override fun putBoolean(key: String?, value: Boolean): McPreferences {
        mmkv.putBoolean(key, value)
        return this
    }

    override fun putStringSet(key: String?, values: Set<String>?): McPreferences {
        mmkv.putStringSet(key, values)
        return this
    }

    override fun remove(key: String?): McPreferences {
        mmkv.remove(key)
        return this
    }

    override fun clear(): McPreferences {
        mmkv.clear()
        return this
    }

    override fun size(): Long {
        return mmkv.count()
    }

    override fun allKeys(): Array<String> {
        return mmkv.allKeys()
    }

    override fun importFromSharedPreferences(preferences: SharedPreferences) {
        // The flag limits migration to once per store; after it is set, later calls do nothing
        // even if the source has gained entries.
        if (!mmkv.getBoolean(IMPORT_FLAG, false)) {
            mmkv.importFromSharedPreferences(preferences)
            // If the copy throws, neither the clear nor the flag step runs, so a later call tries
            // again.
            preferences.edit().clear().commit()
            mmkv.putBoolean(IMPORT_FLAG, true)
        }
    }

    companion object {

        /**
         * Stored as an ordinary key, so it counts in size and allKeys, and clear removes it, which
         * allows a new import.
         */
        private const val IMPORT_FLAG = "importFlag"
    }
}
