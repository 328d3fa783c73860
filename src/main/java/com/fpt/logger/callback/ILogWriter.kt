/*
 * Declares file writing, plus shared level letters and the one-day millisecond span used for
 * retention.
 */
package com.fpt.logger.callback

interface ILogWriter {

    companion object {
        //logger等级
        val LOG_LEVEL = charArrayOf('V', 'D', 'I', 'W', 'E', 'A')

        const val ONE_DAY_MILLISECOND: Long = 86400000
    }

    fun write2File(level: Int, tag: String, content: String)
}
