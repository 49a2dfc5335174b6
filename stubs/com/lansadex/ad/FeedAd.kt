// Stand-in for the feed (information-flow) ad SDK, an ad service that is not rebuilt here.
// It serves no ad: every request answers with none, so the caller's container stays hidden.
package com.lansadex.ad

import android.app.Activity
import android.view.View

object FeedAd {

    /** Asks for one feed ad; [onResult] gets its view, or null when there is none to show. */
    fun load(activity: Activity, onResult: (View?) -> Unit) = onResult(null)
}
