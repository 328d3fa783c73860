/*
 * Builds the two parts of a log message: processHead gives the calling thread and the caller's
 * stack frames, and processBody turns the contents into text by type. Type 32 is indented as JSON,
 * type 48 as XML, type 64 is the first content's own text, and any other type puts each content on
 * its own line. Input that fails to parse comes back unchanged.
 */
package com.fpt.logger.impldef

import com.fpt.logger.Logger
import com.fpt.logger.callback.IFormatter
import com.fpt.logger.compat.LoggerCompat
import org.json.JSONArray
import org.json.JSONObject
import java.io.StringReader
import java.io.StringWriter
import java.util.Arrays
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.stream.StreamResult
import javax.xml.transform.stream.StreamSource

object TypedFormatter {

    private val LIBRARY_CLASSES = setOf(
        Logger::class.java.name,
        LoggerCompat::class.java.name,
        Formatter::class.java.name,
        TypedFormatter::class.java.name
    )

    /**
     * The calling thread's name and the caller's frame, then the caller's next depth frames.
     */
    @Suppress("UNUSED_PARAMETER")
    fun processHead(type: Int, depth: Int): String {
        val trace = Throwable().stackTrace
        // Frames of the logger's own classes are skipped, so the first frame left is the caller;
        // with depth 1 the range also takes the frame below it, giving a two-line head.
        val caller = trace.indexOfFirst { it.className !in LIBRARY_CLASSES }
        return trace.copyOfRange(caller, minOf(trace.size, caller + depth + 1))
            .joinToString(IFormatter.LINE_SEP, "${Thread.currentThread().name}, ") { "at $it" }
    }

    fun processBody(type: Int, vararg contents: Any?): String = when (type) {
        32 -> formatJson(contents[0] as String?)

        48 -> formatXml(contents[0] as String?)

        64 -> contents[0].toString()

        else -> contents.joinToString(IFormatter.LINE_SEP) { toText(it) }
    }

    /**
     * Throwables give their full stack trace, arrays their element text (intArrayOf(1, 2) becomes
     * "[[1, 2]]", then "[1, 2]"), and null gives "null".
     */
    private fun toText(content: Any?): String = when {
        content is Throwable -> content.stackTraceToString()
        // Wrapped once more, so that deepToString also spells out arrays of a primitive type.
        content != null && content.javaClass.isArray ->
            Arrays.deepToString(arrayOf(content)).removeSurrounding("[", "]")

        else -> content.toString()
    }

    /**
     * A null input fails at the !! and the catch returns "null"; trimming first lets " [1]" be
     * read as a JSONArray, indented by four spaces.
     */
    private fun formatJson(json: String?): String = try {
        val text = json!!.trim()
        if (text.startsWith("[")) JSONArray(text).toString(4) else JSONObject(text).toString(4)
    } catch (e: Exception) {
        json.toString()
    }

    private fun formatXml(xml: String?): String = try {
        val out = StringWriter()
        // The default transformer copies the XML with indenting on and a width of 4; malformed
        // input throws and is returned as given.
        TransformerFactory.newInstance().newTransformer().apply {
            setOutputProperty(OutputKeys.INDENT, "yes")
            setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4")
        }.transform(StreamSource(StringReader(xml!!)), StreamResult(out))
        out.toString()
    } catch (e: Exception) {
        xml.toString()
    }
}
