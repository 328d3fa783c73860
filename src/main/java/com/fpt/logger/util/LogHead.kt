/*
 * Builds the text header written at the top of a log. It has fixed device, ROM and app lines, then
 * custom key/value lines in the order they were first added.
 */
package com.fpt.logger.util

import android.os.Build

class LogHead {
    /**
     * NONE skips locking on the lazy initializer, so the map is made without synchronization.
     */
    private val mLast by lazy(LazyThreadSafetyMode.NONE) {
        LinkedHashMap<String, String>()
    }

    fun append(key: String, value: String) {
        append2Host(mLast, key, value)
    }

    private fun append2Host(
        host: MutableMap<String, String>,
        k: String,
        v: String
    ) {
        // A pair with an empty key or value is dropped without notice.
        if (k.isEmpty() || v.isEmpty()) {
            return
        }
        var paddedKey = k
        // A key is padded to 19 characters so its colon lines up with the fixed labels. "User" (4
        // chars) gets 15 spaces, and a key of 19 or more characters is left as it is.
        val nSpaceCount =  19 - k.length
        if(nSpaceCount > 0) {
            paddedKey += "                   " .substring(0, nSpaceCount)
        }
        // If the same key is added again, the new value replaces the old one, but the key keeps
        // its first position in the map.
        host[paddedKey] = v
    }

    override fun toString(): String = StringBuilder().run {
        append("************* Log Head ****************\n")
        append("Rom Info           : ").append(RomUtils.getRomInfo()).append("\n")
        append("Device Manufacturer: ").append(Build.MANUFACTURER).append("\n")
        append("Device Model       : ").append(Build.MODEL).append("\n")
        append("Android Version    : ").append(Build.VERSION.RELEASE).append("\n")
        append("Android SDK        : ").append(Build.VERSION.SDK_INT).append("\n")
        append("App VersionName    : ").append(AppUtils.getAppVersionName()).append("\n")
        append("App VersionCode    : ").append(AppUtils.getAppVersionCode()).append("\n")
        for (info in mLast) {
            append(info.key).append(": ").append(info.value).append("\n")
        }
        append("************* Log Head ****************\n")
        append("\n").toString()
    }
}
