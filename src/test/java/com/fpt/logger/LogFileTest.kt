/*
 * Checks file logging under Robolectric: entries go to a day file in the configured directory
 * after a head, old day files are deleted, and FileWriter appends, reads, resets and releases.
 */
package com.fpt.logger

import com.fpt.logger.util.FileWriter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LogFileTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own empty directory.
     */
    private val dir = Files.createTempDirectory("logs").toFile()

    /**
     * dayFile(0) is today's log_yyyy_MM_dd.txt, and dayFile(3) is the one dated three days
     * earlier.
     */
    private fun dayFile(daysBack: Int) = File(dir, "log_" + SimpleDateFormat("yyyy_MM_dd", Locale.getDefault())
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysBack) }.time) + ".txt")

    /** Logger writes on its own thread: waits, with a bound, until the file holds text. */
    private fun awaitText(file: File, text: String): String {
        // Polls at most 100 times, 50 ms apart, so it waits about 5 seconds.
        repeat(100) {
            if (file.exists() && file.readText().contains(text)) return file.readText()
            Thread.sleep(50)
        }
        throw AssertionError("$text never reached $file")
    }

    @Test
    fun entriesGoToTheDaysFileAfterTheHead() {
        Logger.setConfig(
            Logger.Config.Builder().setLog2File(true).setLogFileDir(dir.path).setWriteBlocks("Hidden").build()
        )
        // "Hidden" is a write block, so this entry reaches logcat but never the file.
        Logger.iTag("Hidden", "secret")
        Logger.wTag("Tag", "one", "two")
        val text = awaitText(dayFile(0), "W/Tag:")
        assertTrue(text.startsWith("************* Log Head ****************\n"))
        // An entry line is a timestamp with milliseconds, level letter and tag, then the contents
        // joined by a space.
        assertTrue(Regex("(?m)^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3} W/Tag:one two$").containsMatchIn(text))
        assertFalse(text.contains("secret"))
        assertEquals(1, ShadowLog.getLogsForTag("Hidden").size)
    }

    @Test
    fun aNewDaysFileDeletesLogFilesOfSaveDaysBackAndOlder() {
        // With save days 3, files dated 3 and 30 days back go, while the one from 2 days back and
        // a file without the log_ prefix stay.
        val old = listOf(dayFile(3), dayFile(30)).onEach { it.createNewFile() }
        val kept = listOf(dayFile(2), File(dir, "other_2000_01_01.txt")).onEach { it.createNewFile() }
        Logger.setConfig(Logger.Config.Builder().setLog2File(true).setLogFileDir(dir.path).setLogSaveDays(3).build())
        Logger.i("today")
        awaitText(dayFile(0), "I/Logger:today")
        assertTrue(old.none { it.exists() })
        assertTrue(kept.all { it.exists() })
    }

    @Test
    fun fileWriterAppendsReadsResetsAndReleases() {
        // Calling init a second time on the same path keeps the text, so the file holds "hello
        // world". read(3, 4) is "lo w", read(6, 100) is cut to "world", and reading at the end
        // gives null.
        val path = File(dir, "writer.txt").path
        val writer = FileWriter()
        assertTrue(writer.init(path))
        assertTrue(writer.write("hello".toByteArray()))
        assertTrue(writer.init(path))
        assertTrue(writer.write(" world".toByteArray()))
        assertArrayEquals("lo w".toByteArray(), writer.read(3, 4))
        assertArrayEquals("world".toByteArray(), writer.read(6, 100))
        assertNull(writer.read(11, 1))
        assertTrue(writer.reset())
        assertNull(writer.read(0, 1))
        assertTrue(writer.release())
        assertFalse(writer.write("late".toByteArray()))
        assertNull(writer.read(0, 1))
        assertEquals(0, File(path).length())
    }
}
