/*
 * Caches encrypted McPreferences instances by mode and storage ID, so repeated lookups reuse one
 * instance instead of opening another. Keys in the shared map are the mode number as text followed
 * by the ID, or the mode alone for the default store. Asking for a mode other than single-process
 * drops the cached single-process entry for that ID. After that, the mode-less overloads find the
 * multi-process instance first.
 */
package com.drarezo.util

class MMKVExtension {
    companion object {
        private const val MMKV_CRYPT_KEY = "MMKV_CRYPT_KEY_PLACEHOLDER"
        /**
         * Keyed by mode prefix plus ID, for example mode 2 and ID "user" give "2user".
         */
        private val map = HashMap<String, McPreferences>()

        // An already opened multi-process instance takes precedence over a single-process one
        fun mmkvWithIDcrypt(mmapID: String): McPreferences {
            var mc = map[McPreferences.MULTI_PROCESS_MODE.toString() + mmapID]
            if (mc == null) {
                mc = map[McPreferences.SINGLE_PROCESS_MODE.toString() + mmapID]
            }
            if (mc == null) {
                mc = McPreferences.newInstance(mmapID, McPreferences.SINGLE_PROCESS_MODE, MMKV_CRYPT_KEY)
                map[McPreferences.SINGLE_PROCESS_MODE.toString() + mmapID] = mc
            }
            return mc
        }

        fun mmkvWithIDcrypt(mmapID: String, mode: Int): McPreferences {
            // Once the single-process entry is removed, the mode-less overload can no longer
            // return it for this ID after another mode was requested.
            if (mode != McPreferences.SINGLE_PROCESS_MODE) {
                map.remove(McPreferences.SINGLE_PROCESS_MODE.toString() + mmapID)
            }
            var mc: McPreferences? = map[mode.toString() + mmapID]
            if (mc == null) {
                mc = McPreferences.newInstance(mmapID, mode, MMKV_CRYPT_KEY)
                map[mode.toString() + mmapID] = mc
            }
            return mc
        }

        // An already opened multi-process instance takes precedence over a single-process one
        fun defaultMMKV(): McPreferences {
            var mc = map[McPreferences.MULTI_PROCESS_MODE.toString()]
            if (mc == null) {
                mc = map[McPreferences.SINGLE_PROCESS_MODE.toString()]
            }
            if (mc == null) {
                mc = McPreferences.newInstance(null, McPreferences.SINGLE_PROCESS_MODE, MMKV_CRYPT_KEY)
                map[McPreferences.SINGLE_PROCESS_MODE.toString()] = mc
            }
            return mc
        }

        fun defaultMMKV(mode: Int): McPreferences {
            if (mode != McPreferences.SINGLE_PROCESS_MODE) {
                map.remove(McPreferences.SINGLE_PROCESS_MODE.toString())
            }
            var mc: McPreferences? = map[mode.toString()]
            if (mc == null) {
                mc = McPreferences.newInstance(null, mode, MMKV_CRYPT_KEY)
                map[mode.toString()] = mc
            }
            return mc
        }

        /**
         * Returns a new, uncached instance on every call.
         */
        fun memoryKV(): ProcessMemoryCache {
            return ProcessMemoryCache()
        }
    }
}
