/*
 * Gives the app cache directory through the static application set at startup.
 */
package com.lansadex.lib_base.utils

import com.lansadex.lib_base.app.BaseApplication
import java.io.File

object FileUtils {
    /** The app's cache folder. */
    val cacheFile: File get() = BaseApplication.application.cacheDir
}
