/*
 * Runs the README's example: each kind of Logger call, plus one through LoggerCompat, under global
 * tag Example with file logging on, then prints the captured logcat entries and the log file.
 */
package com.fpt.logger

import android.util.Log
import com.fpt.logger.callback.ILogWriter
import com.fpt.logger.compat.LoggerCompat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The README's example: mvn -B test -Dtest=LoggerExample */
@RunWith(RobolectricTestRunner::class)
class LoggerExample {

    @Test
    fun run() {
        // The directory is cleared first, so it holds only this run's file, which single() needs.
        val dir = File("target/example-logs").absoluteFile
        dir.deleteRecursively()
        Logger.setConfig(
            Logger.Config.Builder()
                .setGlobalTag("Example")
                .setLog2File(true)
                .setLogFileDir(dir.path)
                .build()
        )
        Logger.d("Debug message", 42)
        Logger.iTag("Network", "Connected in", 120, "ms")
        Logger.w("Low battery", intArrayOf(15, 10))
        Logger.e("Request failed", 500)
        Logger.json("{\"user\":\"ann\",\"roles\":[\"admin\",\"dev\"]}")
        Logger.xml("<config><item key=\"a\">1</item></config>")
        LoggerCompat.i("Compat", "Through LoggerCompat")
        Logger.println(Log.INFO, "Example", "Done")

        println("==== Logcat")
        // The level letter comes from LOG_LEVEL, indexed by priority minus Log.VERBOSE.
        ShadowLog.getLogs().forEach { println("${ILogWriter.LOG_LEVEL[it.type - Log.VERBOSE]}/${it.tag}: ${it.msg}") }
        val file = dir.listFiles()!!.single()
        // The file is written on another thread, so this waits up to about 5 seconds for the last
        // entry; it prints whatever is there even if the entry never arrives.
        for (tries in 1..100) {
            if (file.readText().endsWith("Done\n")) break
            Thread.sleep(50)
        }
        println("==== ${file.path}")
        print(file.readText())
    }
}
