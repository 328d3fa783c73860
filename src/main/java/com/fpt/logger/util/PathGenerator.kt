/*
 * Names and finds log files in a "catch" folder under the app's external files directory.
 * getCatchDir resolves that folder once and caches it in mDir. generateFilePath creates a new
 * timestamped file there. getLatestLogPath returns the most recently modified entry, or null when
 * the folder can't be listed or is empty.
 */
package com.fpt.logger.util

import android.content.res.Resources
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PathGenerator {

    private var simpleDateFormat: SimpleDateFormat? = null

    private fun getSdf(): SimpleDateFormat {
        if (simpleDateFormat == null) {
            simpleDateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault())
        }
        return simpleDateFormat!!
    }

    fun generateFilePath(prefix: String): String {
        val dir = getCatchDir()
        // The name is the prefix, a timestamp down to milliseconds, then ".txt". Two calls in the
        // same millisecond give the same path, and that file is reused.
        val fileName = "${prefix}${getSdf().format(Date())}.txt"
        return File(dir, fileName).apply {
            if (!exists()) {
                createNewFile()
            }
        }.absolutePath
    }

    fun getLatestLogPath(): String? {
        val files = getCatchDir().listFiles() ?: return null
        if (files.isEmpty()) {
            return null
        }
        // newest first
        files.sortWith { o1, o2 -> o2.lastModified().compareTo(o1.lastModified()) }
        return files[0].absolutePath
    }

    private var mDir: File? = null

    fun getCatchDir(): File {
        // This check runs before the cached mDir is read, so it throws without an Application even
        // after the folder has been cached.
        val app = AppUtils.getApp()
            ?: throw Resources.NotFoundException("Application context not be found in this app.")
        // <external files dir>/catch
        return mDir ?: kotlin.run {
            File(
                app.getExternalFilesDir(null)?.absolutePath + "/catch"
            ).apply {
                if (!exists()) {
                    mkdirs()
                }
            }.also {
                mDir = it
            }
        }
    }
}
