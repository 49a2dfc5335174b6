package com.lansadex.lib_base.utils

import java.util.Locale

object DateTimeUtils {
    /** Formats a duration in milliseconds as mm:ss, with the hours in front when there are any. */
    fun toTime(millis: Long): String {
        val seconds = millis / 1000
        val hours = seconds / 3600
        return if (hours > 0) {
            String.format(Locale.ROOT, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
        } else {
            String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60)
        }
    }
}
