package com.fpt.logger.impldef

import com.fpt.logger.callback.IFormatter

open class Formatter : IFormatter {

    override fun format(depth: Int, type: Int, vararg contents: Any?): Pair<String, String> {
        val head = TypedFormatter.processHead(type, depth)
        val body = TypedFormatter.processBody(type, *contents)
        val printable = head + '\n' + body
        // Types 32, 48 and 64 write contents[0] unformatted, a null JSON or XML as "null". Other
        // types flatten the body onto one file line.
        val writable: String = when (type) {
            32 -> contents[0] as String? + "\n"

            48 -> contents[0] as String? + "\n"

            64 -> contents[0] as String + "\n"

            else -> body.replace(IFormatter.LINE_SEP, " ") + "\n"
        }
        return Pair(printable, writable)
    }

}
