package com.lansadex.lib_base.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File
import kotlin.concurrent.thread

object MediaUtils {
    /**
     * Copies the video at [path] into the public Movies folder and has it scanned. [callback] gets
     * whether that worked and the saved path, on a background thread.
     */
    fun saveVideoFromPath(context: Context, path: String, callback: (Boolean, String?) -> Unit) {
        thread {
            val movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
            val target = File(movies, "${System.currentTimeMillis()}.mp4")
            val saved = runCatching {
                movies.mkdirs()
                File(path).copyTo(target, overwrite = true)
            }.onFailure { LoggerUtils.e(it, "保存视频失败") }.isSuccess
            if (saved) {
                MediaScannerConnection.scanFile(context, arrayOf(target.path), arrayOf("video/mp4"), null)
            }
            callback(saved, if (saved) target.path else null)
        }
    }
}
