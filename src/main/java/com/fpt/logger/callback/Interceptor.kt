package com.fpt.logger.callback

/**
 * LoggerCompat.println does not catch exceptions thrown by process, so they reach its caller.
 */
interface Interceptor {
    /**
     * Process before the log is printed.
     *
     * return true for continue, false for break.
     */
    @Throws(Exception::class)
    fun process(priority: Int, tag: String?, msg: String): Boolean
}
