/*
 * Maps each selectable kind to the picker's media type; only video exists.
 */
package com.lansadex.lib_base.utils

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia

object PictureSelectorUtils {
    enum class SelectType(val mediaType: PickVisualMedia.VisualMediaType) {
        Video(PickVisualMedia.VideoOnly),
    }
}
