/*
 * Checks what Logger and LoggerCompat send to logcat, as captured by ShadowLog, and to an
 * ILogWriter. It covers levels, a head made of the thread name and caller frames, JSON, XML and
 * println bodies, switches, blocks and interceptors. Each test sets its own config first, since
 * the config is shared.
 */
package com.fpt.logger

import android.util.Log
import com.fpt.logger.callback.ILogWriter
import com.fpt.logger.callback.Interceptor
import com.fpt.logger.compat.LoggerCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag)

    /** The body of the one message under tag: what follows the head's lines. */
    private fun body(tag: String) = logs(tag).single().msg.lines().dropWhile { it.contains(", at ") || it.startsWith("at ") }

    @Test
    fun sixLevelsReachLogcatWithHeadAndBody() {
        // With no tag given, each of the six calls logs under the global tag.
        Logger.setConfig(Logger.Config.Builder().setGlobalTag("Global").build())
        Logger.v("v"); Logger.d("d"); Logger.i("i"); Logger.w("w"); Logger.e("e"); Logger.a("a")
        assertEquals(listOf(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT), logs("Global").map { it.type })

        // At the default depth the head is one line. Each content then gets its own line, and the
        // exception's stack trace continues with a frame in this method.
        Logger.eTag("Tag", "text", intArrayOf(1, 2), arrayOf("x", "y"), IllegalStateException("boom"))
        val lines = logs("Tag").single().msg.lines()
        assertEquals("${Thread.currentThread().name}, at ${javaClass.name}.sixLevelsReachLogcatWithHeadAndBody(LoggerTest.kt:30)", lines[0])
        assertEquals(listOf("text", "[1, 2]", "[x, y]", "java.lang.IllegalStateException: boom"), lines.subList(1, 5))
        assertTrue(lines[5].contains("at ${javaClass.name}.sixLevelsReachLogcatWithHeadAndBody"))

        // Depth 1 adds one frame, so the message has two head lines plus "x", three in all.
        Logger.setConfig(Logger.Config.Builder().setFormatDepth(1).build())
        Logger.iTag("Deep", "x")
        assertEquals(listOf("x"), body("Deep"))
        assertEquals(3, logs("Deep").single().msg.lines().size)
    }

    @Test
    fun jsonAndXmlAreIndentedAndOtherTextComesBackUnchanged() {
        Logger.setConfig(Logger.Config.Builder().build())
        Logger.json("Json", "{\"a\":1}")
        assertEquals(listOf("{", "    \"a\": 1", "}"), body("Json"))
        // The leading space is trimmed, and the "[" makes it a JSONArray.
        Logger.json("JsonArray", " [1]")
        assertEquals(listOf("[", "    1", "]"), body("JsonArray"))
        Logger.xml("Xml", "<a><b>1</b></a>")
        assertTrue(logs("Xml").single().msg.contains("<a>\n    <b>1</b>\n</a>"))
        // Text that doesn't parse is logged unchanged, and a null JSON becomes "null".
        Logger.json("NotJson", "plain <text")
        Logger.xml("NotXml", "plain <text")
        assertEquals(listOf("plain <text"), body("NotJson"))
        assertEquals(listOf("plain <text"), body("NotXml"))
        Logger.json("NullJson", null)
        assertEquals(listOf("null"), body("NullJson"))
        // json and xml calls log at DEBUG.
        assertEquals(Log.DEBUG, logs("Xml").single().type)
    }

    @Test
    fun printlnGivesTheTextAsItIs() {
        Logger.setConfig(Logger.Config.Builder().build())
        // println keeps the double space and tab, at the level it is given.
        Logger.println(Log.WARN, "Print", "as  it\tis")
        assertEquals(Log.WARN, logs("Print").single().type)
        assertEquals(listOf("as  it\tis"), body("Print"))
    }

    @Test
    fun configSwitchesChooseWhatIsPrintedAndWritten() {
        Logger.setConfig(Logger.Config.Builder().setLogSwitch(false).build())
        Logger.iTag("Off", "x")
        assertTrue(logs("Off").isEmpty())

        // poll waits up to 5 seconds each time, so entries the writer gets later are still caught,
        // in call order.
        val written = LinkedBlockingQueue<String>()
        val writer = object : ILogWriter {
            override fun write2File(level: Int, tag: String, content: String) {
                written.put("$level $tag $content")
            }
        }
        Logger.setConfig(
            Logger.Config.Builder().setPrintBlocks("Blocked").setLog2File(true).setLogWriter(writer).build()
        )
        Logger.iTag("Blocked", "one", "two")
        Logger.json("Json", "{\"a\":1}")
        assertTrue(logs("Blocked").isEmpty())
        assertEquals(1, logs("Json").size)
        assertEquals("${Log.INFO} Blocked one two\n", written.poll(5, TimeUnit.SECONDS))
        assertEquals("${Log.DEBUG} Json {\"a\":1}\n", written.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun loggerCompatFollowsItsInterceptors() {
        Logger.setConfig(Logger.Config.Builder().build())
        // With no interceptors set, LoggerCompat prints the message plus a newline, with no head,
        // and a null throwable adds nothing.
        LoggerCompat.w("Compat", "plain", null)
        assertEquals("plain\n", logs("Compat").single().msg)

        // The print interceptor refuses "kept out", so the count stays at 1.
        LoggerCompat.setPrintInterceptor(object : Interceptor {
            override fun process(priority: Int, tag: String?, msg: String) = msg != "kept out"
        })
        LoggerCompat.e("Compat", "kept out")
        assertEquals(1, logs("Compat").size)

        // Once the compat interceptor accepts, the message goes out with a head and body at INFO,
        // even though the print interceptor still refuses the text. The head starts at this test,
        // not inside LoggerCompat.
        LoggerCompat.setCompatInterceptor(object : Interceptor {
            override fun process(priority: Int, tag: String?, msg: String) = true
        })
        LoggerCompat.i("Compat", "kept out")
        assertEquals(Log.INFO, logs("Compat")[1].type)
        assertEquals(listOf("kept out"), logs("Compat")[1].msg.lines().drop(1))
        assertTrue(logs("Compat")[1].msg.startsWith("${Thread.currentThread().name}, at ${javaClass.name}.loggerCompat"))

        // Both interceptors are set back to refusing compat and accepting printing, so later tests
        // don't inherit the ones above.
        LoggerCompat.setCompatInterceptor(object : Interceptor {
            override fun process(priority: Int, tag: String?, msg: String) = false
        })
        LoggerCompat.setPrintInterceptor(object : Interceptor {
            override fun process(priority: Int, tag: String?, msg: String) = true
        })
    }
}
