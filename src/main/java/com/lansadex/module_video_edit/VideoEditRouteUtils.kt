/*
 * Starts FeatureEditActivity with the feature's constant name as an extra, which it reads back
 * with valueOf.
 */
package com.lansadex.module_video_edit

import android.content.Context
import android.content.Intent

object VideoEditRouteUtils {
    const val FEATURE = "feature"

    /** Opens the edit screen for [feature]. */
    fun route2Feature(context: Context, feature: VideoEditFeature) {
        context.startActivity(Intent(context, FeatureEditActivity::class.java).putExtra(FEATURE, feature.name))
    }
}
