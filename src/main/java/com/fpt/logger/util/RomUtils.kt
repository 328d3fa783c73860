/*
 * Fills a RomInfo with Build.BRAND as name and Build.DISPLAY as version.
 */
package com.fpt.logger.util

import android.os.Build

object RomUtils {

    fun getRomInfo(): RomInfo = RomInfo().apply {
        name = Build.BRAND
        version = Build.DISPLAY
    }
}
