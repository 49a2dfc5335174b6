/*
 * Edit kinds; FeatureEditActivity chooses its controls and export effect by these.
 */
package com.lansadex.module_video_edit

enum class VideoEditFeature {
    VideoSpeed,
    VideoFilter,
    VideoText,
    VideoSticker,
}
