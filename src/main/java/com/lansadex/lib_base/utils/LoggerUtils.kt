/*
 * Logs errors with their stack trace under one fixed tag.
 */
package com.lansadex.lib_base.utils

import android.util.Log

object LoggerUtils {
    private const val TAG = "lansadex"

    fun e(throwable: Throwable, message: String) {
        Log.e(TAG, message, throwable)
    }
}
