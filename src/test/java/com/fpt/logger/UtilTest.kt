/*
 * Checks LogHead's text, LogDirObserver's trimming while an activity is started, and
 * PathGenerator's crash-folder paths, polling where work happens on another thread.
 */
package com.fpt.logger

import android.app.Activity
import android.os.Build
import com.fpt.logger.util.LogDirObserver
import com.fpt.logger.util.LogHead
import com.fpt.logger.util.PathGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class UtilTest {

    /**
     * Polls at most 100 times, 50 ms apart, about 5 seconds in all.
     */
    private fun await(what: String, done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("$what never came")
    }

    @Test
    fun logHeadListsDeviceAppAndAppendedKeys() {
        // Keys are padded to 19 characters before ": ". The closing star line comes right after
        // Uid, so the entries with an empty key or empty value add no lines.
        val head = LogHead().apply {
            append("Uid", "42")
            append("", "no key")
            append("Empty", "")
        }.toString().lines()
        assertTrue(head.contains("Rom Info           : RomInfo{name=${Build.BRAND}, version=${Build.DISPLAY}}"))
        assertTrue(head.contains("Android SDK        : ${Build.VERSION.SDK_INT}"))
        // Robolectric's app reports version code 0.
        assertTrue(head.contains("App VersionCode    : 0"))
        assertEquals("Uid                : 42", head[8])
        assertEquals("************* Log Head ****************", head[9])
    }

    @Test
    fun logDirObserverWatchesWhileAnActivityIsStarted() {
        val dir = Files.createTempDirectory("observed").toFile()
        // Modification times make a the oldest file and b the next.
        val oldest = File(dir, "a").apply { createNewFile(); setLastModified(1_000_000) }
        val older = File(dir, "b").apply { createNewFile(); setLastModified(2_000_000) }
        val oversized = CopyOnWriteArrayList<String>()
        // With limits 10 and 2, writing 12 bytes to c leaves three files: a, the oldest, is
        // deleted, b stays, and c is reported through the callback. setup() starts the activity
        // that turns watching on.
        LogDirObserver(dir, { oversized.add(it) }, 10, 2).watching()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()

        File(dir, "c").writeText("0123456789ab")
        await("deletion of the oldest file") { !oldest.exists() }
        await("the oversized file") { oversized.contains("c") }
        assertTrue(older.exists())

        // With no activity started, a new file triggers nothing: b is still there after 500 ms.
        activity.stop()
        File(dir, "d").createNewFile()
        Thread.sleep(500)
        assertTrue(older.exists())
    }

    @Test
    fun pathGeneratorMakesFilesInTheCatchFolderAndFindsTheNewest() {
        // Files land in the "catch" folder under the app's external files directory, empty, named
        // by prefix plus date-time with milliseconds.
        PathGenerator.getCatchDir().mkdirs()
        val first = File(PathGenerator.generateFilePath("crash_"))
        // Giving first an older time makes second the newest, which getLatestLogPath returns.
        first.setLastModified(1_000_000)
        val second = File(PathGenerator.generateFilePath("anr_"))
        assertTrue(first.exists() && second.exists() && second.length() == 0L)
        assertTrue(Regex("anr_\\d{4}(_\\d{2}){5}_\\d{3}\\.txt").matches(second.name))
        assertEquals(File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "catch"), second.parentFile)
        assertEquals(second.path, PathGenerator.getLatestLogPath())
    }
}
