/*
 * Appends log lines to one file per day under config.fileDir, named log_ plus the date in
 * yyyy_MM_dd form plus .txt. write2File stamps the time and derives that day's path. It then makes
 * sure the file exists: when a new day's file has to be created, it first prunes old files, then
 * creates the file and writes a head block. Finally it writes "time level/tag:content" through the
 * shared FileWriter. Pruning only runs when a file is created, so expired files stay until the
 * next new daily file.
 */
package com.fpt.logger.impldef

import android.util.Log
import com.fpt.logger.Logger
import com.fpt.logger.callback.IFormatter
import com.fpt.logger.callback.ILogWriter
import com.fpt.logger.util.FileWriter
import com.fpt.logger.util.LogHead
import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

class LogWriter(private val config: Logger.Config) : ILogWriter {
    private val mFileWriter = FileWriter()
    private var mCurrentPath = ""
    private var filePrefix = "log_"
    private var fileExtension = ".txt"
    /**
     * Its toString is written as the first content of every newly created daily file.
     */
    private val fileHead by lazy { LogHead() }
    private var simpleDateFormat: SimpleDateFormat? = null
    /**
     * The pattern ends in a space, so the level letter follows the timestamp after a space, e.g.
     * "… HH:mm:ss.SSS D/tag:content".
     */
    private val sdf: SimpleDateFormat
        get() {
            if (simpleDateFormat == null) {
                simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ", Locale.getDefault())
            }
            return simpleDateFormat!!
        }

    /**
     * level must be a priority from Log.VERBOSE (2) to Log.ASSERT (7); other values fall outside
     * LOG_LEVEL[level - Log.VERBOSE] and throw.
     */
    override fun write2File(level: Int, tag: String, content: String) {
        //获取当前时间戳
        val date = Date()
        val timeStr = sdf.format(date)

        //获取日志名称，暂时日志切割的间隔是一天
        val dateName = timeStr.substring(0, 10).replace("-", "_")
        // The first 10 characters are yyyy-MM-dd; swapping dashes for underscores gives
        // yyyy_MM_dd, the form isMatchLogFileName and deleteDueLogFiles expect.
        val filePath = config.fileDir + IFormatter.FILE_SEP + filePrefix + dateName + fileExtension
        if (!preProcessLogFile(filePath, dateName)) {
            return
        }//写入日志前先处理

        //拼接文本内容timeStr + (char)LEVEL + '/' + tag + ':' + content
        val logLine = timeStr + ILogWriter.LOG_LEVEL[level - Log.VERBOSE] + '/' + tag + ':' + content

        //写入日志
        input2File(filePath, logLine)
    }


    /**
     * 处理日志文件
     * @param filePath 待预处理的日志文件
     * @param date 待写入的日志的日期
     * @return true 表示文件存在或已创建
     */
    private fun preProcessLogFile(filePath: String, date: String): Boolean {

        val file = File(filePath)
        if (file.exists()) {
            // A directory at this path returns false, so the line is silently dropped.
            return file.isFile
        }
        //文件不存在
        if (!createOrExistsDir(file.parentFile)) {
            return false
        }
        //父目录不存在，无法创建文件
        try {
            //创建父目录成功，删除过时的日志文件
            deleteDueLogFiles(file, date)
            //删除过时的日志文件后创建新文件
            val isCreate = file.createNewFile()
            if (isCreate) {
                input2File(filePath, fileHead.toString())
            }
            // If createNewFile returns false because the file already exists, this line is dropped
            // and no head is written.
            return isCreate

        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * @param file 是否存在或创建
     * @return true:存在或创建成功, false:不存在或创建失败
     */
    private fun createOrExistsDir(file: File?): Boolean {
        // A null parent or an existing non-directory fails; otherwise the whole missing chain is
        // created.
        return file != null && (if (file.exists()) file.isDirectory else file.mkdirs())
    }

    /**
     * 删除过时的日志文件
     * @param file 待写入日志文件的文件路径
     * @param date 待写入日志文件的文件日期
     */
    private fun deleteDueLogFiles(file: File, date: String) {
        // A saveDays of zero or less disables pruning entirely.
        if (0 >= config.saveDays) {
            return
        }
        val files = file.parentFile?.listFiles { _, s -> isMatchLogFileName(s) } ?: return
        if (files.isEmpty()) {
            return
        }

        val sdf = SimpleDateFormat("yyyy_MM_dd", Locale.getDefault())
        try {
            val today = sdf.parse(date) ?: return
            // With saveDays 7, the cutoff is midnight of today minus 7 × 86400000 ms. A file dated
            // exactly 7 days back equals the cutoff and is deleted by <=, while a file dated 6
            // days back is kept.
            val timeMillis = today.time - config.saveDays.toLong() * ILogWriter.ONE_DAY_MILLISECOND
            for (logFile in files) {
                val logDay = findDate(logFile.name)
                val currMillis = sdf.parse(logDay)?.time ?: 0L

                if (currMillis <= timeMillis) {
                    //删除过期日志
                    logFile.delete()
                }
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }

    /**
     * @param name 文件名称
     * @return 当文件名称包含日志文件名称时返回true
     */
    private fun isMatchLogFileName(name: String): Boolean {
        // Any text may follow the date, so files with other extensions that match the prefix and
        // date are pruned too.
        return name.matches(("^$filePrefix[0-9]{4}_[0-9]{2}_[0-9]{2}.*$").toRegex())
    }

    /**
     * @param str 字符串
     * @return 返回字符串被匹配格式包含的子序列
     */
    private fun findDate(str: String): String {
        // Returns the first yyyy_MM_dd run in the name, or "" when there is none.
        val pattern = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}")
        val matcher = pattern.matcher(str)
        return if (matcher.find()) {
            matcher.group()
        } else ""
    }

    /**
     *
     * @param filePath 日志文件
     * @param content 写入日志文本
     */
    private fun input2File(filePath: String, content: String) {
        if (mCurrentPath != filePath) {
            mFileWriter.init(filePath)
        }
        // String.toByteArray encodes in UTF-8; the FileWriter is re-initialised first whenever
        // filePath differs from mCurrentPath.
        mFileWriter.write(content.toByteArray())
    }

}
