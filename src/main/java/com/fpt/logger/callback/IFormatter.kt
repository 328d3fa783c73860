package com.fpt.logger.callback

import java.io.File

interface IFormatter {

    companion object {
        val FILE_SEP: String = File.separator

        val LINE_SEP: String = System.lineSeparator()
    }

    /**
     * @return the text printed to the console, and the text written to the log file
     */
    fun format(depth: Int, type: Int, vararg contents: Any?): Pair<String, String>
}
