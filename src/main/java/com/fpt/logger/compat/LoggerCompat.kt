/*
 * Mirrors android.util.Log's v/d/i/w/e calls and funnels every one into println; the Throwable
 * overloads append a newline and the stack trace text to the message. println asks the compat
 * interceptor first: if it returns true, the message goes to Logger. Otherwise the print
 * interceptor decides whether it goes straight to Logcat. By default compat answers false and
 * print answers true, so messages reach Logcat directly until setCompatInterceptor installs
 * something else. Either way a message reaches at most one sink.
 */
package com.fpt.logger.compat

import android.util.Log
import com.fpt.logger.Logger
import com.fpt.logger.callback.Interceptor

 object LoggerCompat {

	/**
	 * 拦截打印，当该拦截器的拦截逻辑返回false时，兼容的Log不会再打印到Logcat
	 * @param interceptor
	 */
	fun setPrintInterceptor(interceptor: Interceptor) {
		mPrintInterceptor = interceptor
	}

	/**
	 * 兼容的Log拦截器，若该拦截器的拦截逻辑返回true，不会再调用Log的输出
	 * @param interceptor
	 */
	fun setCompatInterceptor(interceptor: Interceptor) {
		mCompatInterceptor = interceptor
	}


	fun v(tag: String?, msg: String): Int {
		return println(Log.VERBOSE, tag, msg)
	}

	fun v(tag: String?, msg: String, tr: Throwable?): Int {
		// Log.getStackTraceString returns an empty string for a null Throwable, so a null tr
		// leaves msg with only a trailing newline.
		return println(Log.VERBOSE, tag, msg + '\n' + Log.getStackTraceString(tr))
	}

	fun d(tag: String?, msg: String): Int {
		return println(Log.DEBUG, tag, msg)
	}

	fun d(tag: String?, msg: String, tr: Throwable?): Int {
		return println(Log.DEBUG, tag, msg + '\n' + Log.getStackTraceString(tr))
	}

	fun i(tag: String?, msg: String): Int {
		return println(Log.INFO, tag, msg)
	}

	fun i(tag: String?, msg: String, tr: Throwable?): Int {
		return println(Log.INFO, tag, msg + '\n' + Log.getStackTraceString(tr))
	}

	fun w(tag: String?, msg: String): Int {
		return println(Log.WARN, tag, msg)
	}

	fun w(tag: String?, tr: Throwable?): Int {
		return println(Log.WARN, tag, Log.getStackTraceString(tr))
	}

	fun w(tag: String?, msg: String, tr: Throwable?): Int {
		return println(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(tr))
	}

	fun e(tag: String?, msg: String): Int {
		return println(Log.ERROR, tag, msg)
	}

	fun e(tag: String?, msg: String, tr: Throwable?): Int {
		return println(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr))
	}

	/**
	 * Always returns 0, whichever path ran, so the result does not report bytes written the way
	 * Log.println does. Exceptions thrown by either interceptor propagate to the caller.
	 */
	fun println(priority: Int, tag: String?, msg: String): Int {
		if (mCompatInterceptor.process(priority, tag, msg)) {
			Logger.println(priority, tag, msg)
		} else if (mPrintInterceptor.process(priority, tag, msg)) {
			Log.println(priority, tag, msg)
		}
		return 0
	}

	//拦截器
	private var mCompatInterceptor: Interceptor = object : Interceptor {
		override fun process(priority: Int, tag: String?, msg: String): Boolean {
			return false
		}
	}

	private var mPrintInterceptor: Interceptor = object : Interceptor {
		override fun process(priority: Int, tag: String?, msg: String): Boolean {
			return true
		}
	}

}
