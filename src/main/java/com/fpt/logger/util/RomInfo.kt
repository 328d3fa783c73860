/*
 * Holds a nullable ROM name and version and prints them as RomInfo{name=..., version=...}.
 */
package com.fpt.logger.util

class RomInfo {
    var name: String? = null
    var version: String? = null

    override fun toString(): String {
        return "RomInfo{" +
                "name=" + name +
                ", version=" + version +
                "}"
    }
}
