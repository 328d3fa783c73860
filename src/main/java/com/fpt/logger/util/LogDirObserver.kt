/*
 * Watches one log directory and keeps each file under a size cap and the folder under a count cap.
 * The FileObserver, built from a File from Android Q and from a path before that, sends every
 * event to onFileObserverEvent. A grown file goes to the oversize callback, and a new entry past
 * the count cap deletes the least recently modified entry. No events arrive until watching() links
 * start and stop to the app lifecycle callback.
 */
package com.fpt.logger.util

import android.os.Build
import android.os.FileObserver
import java.io.File

class LogDirObserver(
    private val dir: File,
    private val oversize: (path: String) -> Unit,
    private val mMaxSize: Long = 1024 * 1024 * 16,
    private var mMaxCount: Int = 10
) {
    private val mFileObserver: FileObserver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        object : FileObserver(dir, FileObserver.ALL_EVENTS) {
            override fun onEvent(event: Int, path: String?) {
                onFileObserverEvent(event, path)
            }
        }
    } else {
        object : FileObserver(dir.absolutePath, FileObserver.ALL_EVENTS) {
            override fun onEvent(event: Int, path: String?) {
                onFileObserverEvent(event, path)
            }
        }
    }

    private fun onFileObserverEvent(event: Int, path: String?) {
        // Keeps only the ALL_EVENTS bits, so flag bits set above them do not stop MODIFY or
        // CREATE from matching.
        val realEvent = event and FileObserver.ALL_EVENTS

        when (realEvent) {

            FileObserver.MODIFY -> {
                path ?: return
                // path is relative to dir, so oversize gets the file name, not a full path.
                if (File(dir, path).length() > mMaxSize) {
                    oversize(path)
                }
            }

            FileObserver.CREATE -> {
                (dir.listFiles()?.size ?: 0).also {
                    if (it > mMaxCount) {
                        // Only one entry is removed per CREATE: with mMaxCount 10, the eleventh
                        // file deletes the oldest one.
                        deleteOldestFile(dir)
                    }
                }

            }

        }
    }

    private fun deleteOldestFile(folder: File) {
        folder.listFiles()?.run {
            sortWith { o1, o2 -> o1.lastModified().compareTo(o2.lastModified()) }
            this[0].delete()
        }
    }

    fun watching() {
        AppUtils.setAppLifecycleCallback { open ->
            if (open) {
                mFileObserver.startWatching()
            } else {
                mFileObserver.stopWatching()
            }
        }
    }
}
