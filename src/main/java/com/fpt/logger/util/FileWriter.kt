/*
 * Declares native init, write, read, reset and release methods; the companion loads the
 * "filewriter" library before they run.
 */
package com.fpt.logger.util

class FileWriter {
    external fun init(path: String): Boolean

    external fun write(data: ByteArray): Boolean

    external fun read(index: Int, len: Int): ByteArray?

    external fun reset(): Boolean

    external fun release(): Boolean

    companion object {
        init {
            System.loadLibrary("filewriter")
        }
    }
}
