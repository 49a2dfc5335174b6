/*
 * The builder collects the mode, count limits, media type and listeners. build() then launches the
 * system picker through launchOnce and turns each returned Uri into its string for the single or
 * list listener.
 */
package com.lansadex.lib_base.utils

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickMultipleVisualMedia
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia

/** Picks media with the system's picker and hands on the picked content uri strings. */
object PicSelector {
    /**
     * Both modes register under this one key, and launchOnce unregisters it when the result
     * arrives.
     */
    private const val KEY = "pic_selector"

    class Build(private val activity: ComponentActivity) {
        private var singleMode = true
        private var minNum = 1
        private var maxNum = 9
        /**
         * The default is video, the only SelectType.
         */
        private var selectType = PictureSelectorUtils.SelectType.Video
        private var resultListener: ((String) -> Unit)? = null
        private var resultsListener: ((List<String>) -> Unit)? = null

        fun isSingleMode(single: Boolean) = apply { singleMode = single }
        fun minNum(num: Int) = apply { minNum = num }
        fun maxNum(num: Int) = apply { maxNum = num }
        fun selectType(type: PictureSelectorUtils.SelectType) = apply { selectType = type }
        fun setResultListener(listener: (String) -> Unit) = apply { resultListener = listener }
        fun setResultsListener(listener: (List<String>) -> Unit) = apply { resultsListener = listener }

        /** Opens the picker: one item in single mode, else from minNum up to maxNum items. */
        fun build() {
            // The request carries only the media type; the count limit goes into the multiple-pick
            // contract.
            val request = PickVisualMediaRequest(selectType.mediaType)
            if (singleMode) {
                activity.launchOnce(KEY, PickVisualMedia(), request) { uri: Uri? ->
                    uri?.let { resultListener?.invoke(it.toString()) }
                }
            } else {
                // maxNum caps the picker itself, while minNum is checked afterwards. With minNum
                // 2, a single pick calls nothing, and a cancel, which is an empty list, never
                // calls the listener.
                activity.launchOnce(KEY, PickMultipleVisualMedia(maxNum), request) { uris: List<Uri> ->
                    if (uris.isNotEmpty() && uris.size >= minNum) resultsListener?.invoke(uris.map { it.toString() })
                }
            }
        }
    }
}
