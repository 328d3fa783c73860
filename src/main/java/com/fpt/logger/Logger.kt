/*
 * Holds one process-wide logger that sends messages through a formatter to the Android console
 * and, on a background thread, to a log writer. Config keeps its ConfigBuilder and reads every
 * setting from it on each access, so changes made to the builder after build() still take effect.
 * Each public logging call picks a tag and a type code, then hands off to log(). log() checks the
 * switches and formats the message once into a console text and a file text. It prints the console
 * text unless the tag is print-blocked, and queues the file text for writing unless the tag is
 * write-blocked.
 */
package com.fpt.logger

import android.util.Log
import android.util.Log.ASSERT
import android.util.Log.DEBUG
import android.util.Log.ERROR
import android.util.Log.INFO
import android.util.Log.VERBOSE
import android.util.Log.WARN
import com.fpt.logger.callback.IFormatter
import com.fpt.logger.callback.ILogWriter
import com.fpt.logger.impldef.Formatter
import com.fpt.logger.impldef.LogWriter
import com.fpt.logger.util.AppUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object Logger {
    class Config(builder: ConfigBuilder) {
        /**
         * The builder is held by reference and never copied, so every getter below reflects the
         * builder's current values.
         */
        private var mBuilder: ConfigBuilder = builder

        /**
         * Built only on first use and bound to this Config. It is used only when the builder has
         * no writer set, for example a Config made by passing a fresh ConfigBuilder straight to
         * the constructor.
         */
        private val defaultWrite: ILogWriter by lazy { LogWriter(this) }
        val tag: String
            get() = mBuilder.tag
        val isLogSwitch: Boolean
            get() = mBuilder.isLogSwitch
        val isLog2ConsoleSwitch: Boolean
            get() = mBuilder.isLog2ConsoleSwitch
        val isLog2FileSwitch: Boolean
            get() = mBuilder.isLog2FileSwitch
        val depth: Int
            get() = mBuilder.depth
        val wBlockTags: ArrayList<String>
            get() = mBuilder.wBlockTags
        val pBlockTags: ArrayList<String>
            get() = mBuilder.pBlockTags
        val saveDays: Int
            get() = mBuilder.saveDays
        val fileDir: String
            get() = mBuilder.fileDir
        val formatter: IFormatter
            get() = mBuilder.formatter
        val logWriter: ILogWriter
            get() =mBuilder.logWriter?: defaultWrite


        companion object {
            @JvmStatic
            fun Builder(): ConfigBuilder = ConfigBuilder()
        }

        /**
         * Gives a Config backed by a new builder with all default values.
         */
        private constructor() : this(Builder())
    }

    class ConfigBuilder {
        internal var tag: String
        internal var isLogSwitch: Boolean
        internal var isLog2ConsoleSwitch: Boolean
        internal var isLog2FileSwitch: Boolean
        internal var depth: Int
        internal val wBlockTags: ArrayList<String>
        internal val pBlockTags: ArrayList<String>
        internal var saveDays: Int
        internal var fileDir: String
        internal val formatter: IFormatter
        internal var logWriter: ILogWriter?
        init {

            this.tag = "Logger"
            this.isLogSwitch = true
            this.isLog2ConsoleSwitch = true
            this.isLog2FileSwitch = false
            this.depth = 0
            this.wBlockTags = arrayListOf()
            this.pBlockTags = arrayListOf()
            this.saveDays = 3

            // Defaults to a "logs" folder under the app's external files directory, joined with
            // the formatter's separator.
            this.fileDir = "${AppUtils.app?.getExternalFilesDir(null)?.absolutePath}${IFormatter.FILE_SEP}logs"
            this.formatter = Formatter()
            this.logWriter = null
        }

        fun setGlobalTag(tag: String): ConfigBuilder {
            this.tag = tag
            return this
        }

        fun setLogSwitch(`open`: Boolean): ConfigBuilder {
            this.isLogSwitch = `open`
            return this
        }

        fun setLog2Console(`open`: Boolean): ConfigBuilder {
            this.isLog2ConsoleSwitch = `open`
            return this
        }

        fun setLog2File(`open`: Boolean): ConfigBuilder {
            this.isLog2FileSwitch = `open`
            return this
        }

        fun setFormatDepth(depth: Int): ConfigBuilder {
            this.depth = depth
            return this
        }

        /**
         * Calling it with no tags leaves the current list unchanged; any tags given replace the
         * whole list rather than being added to it.
         */
        fun setWriteBlocks(vararg tags: String): ConfigBuilder {
            return this.apply {
                if (tags.isNotEmpty()) {
                    wBlockTags.clear()
                    wBlockTags.addAll(tags.toList())
                }
            }
        }

        fun setPrintBlocks(vararg tags: String): ConfigBuilder {
            return this.apply {
                if (tags.isNotEmpty()) {
                    pBlockTags.clear()
                    pBlockTags.addAll(tags.toList())

                }
            }
        }

        fun setLogFileDir(dir: String): ConfigBuilder {
            this.fileDir = dir
            return this
        }

        fun setLogSaveDays(days: Int): ConfigBuilder {
            this.saveDays = days
            return this
        }

        fun setLogWriter(logWriter: ILogWriter): ConfigBuilder {
            this.logWriter = logWriter
            return this
        }

        fun build(): Config {
            val config = Config(this)
            // The default LogWriter is stored back into the builder, so later build() calls on the
            // same builder reuse the writer bound to this first Config.
            if (null == logWriter) {
                logWriter=LogWriter(config)
            }
            return config
        }
    }

    /**
     * 默认配置
     */
    private var mConfig: Config = ConfigBuilder().build()

    /**
     * A single worker thread runs file writes one at a time, in the order they were submitted. It
     * is created on the first file write.
     */
    private val mExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }


    /**
     * 全局设置
     */
    fun setConfig(config: Config) {
        // Affects only later calls; file writes already queued read mConfig when they run.
        this.mConfig = config
    }

    /**
     *  基础log类
     */
    fun v(vararg contents: Any) {
        vTag(null, *contents)
    }

    fun vTag(tag: String?, vararg contents: Any) {
        // Every level helper passes type 16; json, xml and println pass 32, 48 and 64 to
        // formatter.format instead.
        log(VERBOSE, 16, tag ?: mConfig.tag, *contents)
    }

    fun d(vararg contents: Any) {
        dTag(null, *contents)
    }

    fun dTag(tag: String?, vararg contents: Any) {
        log(DEBUG, 16, tag ?: mConfig.tag, *contents)
    }

    fun i(vararg contents: Any) {
        iTag(null, *contents)
    }

    fun iTag(tag: String?, vararg contents: Any) {
        log(INFO, 16, tag ?: mConfig.tag, *contents)
    }

    fun w(vararg contents: Any) {
        wTag(null, *contents)
    }

    fun wTag(tag: String?, vararg contents: Any) {
        log(WARN, 16, tag ?: mConfig.tag, *contents)
    }

    fun e(vararg contents: Any) {
        eTag(null, *contents)
    }

    fun eTag(tag: String?, vararg contents: Any) {
        log(ERROR, 16, tag ?: mConfig.tag, *contents)
    }

    fun a(vararg contents: Any) {
        aTag(null, *contents)
    }

    fun aTag(tag: String? = null, vararg contents: Any) {
        log(ASSERT, 16, tag ?: mConfig.tag, *contents)
    }


    /**
     * 以json数据方式输出日志
     */
    fun json(content: String?) {
        json(null, content)
    }

    fun json(tag: String?, content: String?) {
        // JSON output is always logged at DEBUG priority.
        log(DEBUG, 32, tag ?: mConfig.tag, content)
    }


    /**
     * 以xml数据方式输出日志
     */
    fun xml(content: String?) {
        xml(null, content)
    }

    fun xml(tag: String?, content: String?) {
        log(DEBUG, 48, tag ?: mConfig.tag, content)
    }

    fun println(
        level: Int,
        tag: String? = null,
        content: String
    ) {
        // Unlike the level helpers, the caller supplies the Android priority here.
        log(level, 64, tag ?: mConfig.tag, content)
    }


    private fun log(priority: Int, type: Int, tag: String, vararg contents: Any?) {
        if (!this.mConfig.isLogSwitch)
            return
        // Formatting is skipped entirely when both console and file output are off.
        if (this.mConfig.isLog2ConsoleSwitch || this.mConfig.isLog2FileSwitch) {
            // The formatter returns a pair: the first text is for the console and the second is
            // for the file.
            val (cContent, fContent) = mConfig.formatter.format(mConfig.depth, type, *contents)
            //打印到控制台
            if (mConfig.isLog2ConsoleSwitch && !mConfig.pBlockTags.contains(tag)) {
                Log.println(priority, tag, cContent)
            }
            //输出到文件
            if (mConfig.isLog2FileSwitch) {
                // This check runs after console printing, so a write-blocked tag still appears in
                // the console unless it is also print-blocked.
                if (mConfig.wBlockTags.contains(tag)) {
                    return
                }
                mExecutor.submit {
                    // mConfig is read when the task runs, not when it is queued. If setConfig() is
                    // called in between, the newer config's writer handles this entry.
                    mConfig.logWriter.write2File(priority, tag, fContent)
                }
            }
        }
    }
}
