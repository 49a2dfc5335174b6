/*
 * One screen serves each VideoEditFeature. The feature name comes from the intent and decides
 * which controls show and which single edit goes into the export. A video is picked on entry and
 * again on Change, and its path is kept for export. Export builds a media3 EditedMediaItem, runs
 * Transformer to outputPath and on success calls save().
 */
package com.lansadex.module_video_edit

import android.graphics.BitmapFactory
import android.text.SpannableString
import androidx.core.view.isVisible
import androidx.media3.common.C
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.audio.SpeedProvider
import androidx.media3.effect.BitmapOverlay
import androidx.media3.effect.OverlayEffect
import androidx.media3.effect.RgbFilter
import androidx.media3.effect.TextOverlay
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import com.lansadex.lib_base.app.BaseViewModel
import com.lansadex.lib_base.utils.LoggerUtils
import com.lansadex.module_video_edit.databinding.ActivityFeatureEditBinding

/** The edit screen of one feature: plays the picked video, exports it with the feature applied and saves it. */
class FeatureEditActivity :
    VideoEditActivity<BaseViewModel, ActivityFeatureEditBinding>(ActivityFeatureEditBinding::inflate) {

    /**
     * The first use throws if the extra is missing or is not a constant name; route2Feature puts
     * the name.
     */
    val feature by lazy { VideoEditFeature.valueOf(intent.getStringExtra(VideoEditRouteUtils.FEATURE)!!) }

    /**
     * This is null until a video is picked, and export does nothing before then.
     */
    private var videoPath: String? = null
    /**
     * Both preview and export use this speed, and it is always one of SPEEDS.
     */
    private var speed = 1f

    override fun initView() {
        bindVideoAndSeekbar(binding.playerView, binding.seekBar)
        setCurrentDurationTextView(binding.tvCurrent)
        setTotalDurationTextView(binding.tvTotal)
        setPlayAndPauseView(binding.tvPlay)
        // Each control shows only for its own feature; the filter has none.
        binding.tvSpeed.isVisible = feature == VideoEditFeature.VideoSpeed
        binding.etText.isVisible = feature == VideoEditFeature.VideoText
        binding.ivSticker.isVisible = feature == VideoEditFeature.VideoSticker
        binding.tvSpeed.setOnClickListener {
            // This cycles 1, 2, 0.5, 1: from 2f, index 2 plus 1 wraps to 0. The label reads like
            // "2.0x".
            speed = SPEEDS[(SPEEDS.indexOf(speed) + 1) % SPEEDS.size]
            binding.tvSpeed.text = "${speed}x"
            player?.setPlaybackSpeed(speed)
        }
        binding.tvChange.setOnClickListener { pickVideo() }
        binding.tvSave.setOnClickListener { export() }
        // The picker opens at once, so the screen starts by choosing a video.
        pickVideo()
    }

    private fun pickVideo() = rePicker(true) { path ->
        videoPath = path
        setMediaPath(path, true)
    }

    /** Writes the picked video with the feature applied to outputPath, then saves it. */
    private fun export() {
        val path = videoPath ?: return
        // Within this class only the error listener below hides it.
        showLoading("保存中...")
        val item = EditedMediaItem.Builder(MediaItem.fromUri(path)).apply {
            when (feature) {
                VideoEditFeature.VideoSpeed -> setSpeed(ConstantSpeed(speed))
                VideoEditFeature.VideoFilter -> setEffects(videoEffect(RgbFilter.createGrayscaleFilter()))
                // The text is read from the field when export starts, not as it is typed.
                VideoEditFeature.VideoText -> setEffects(videoEffect(OverlayEffect(listOf(
                    TextOverlay.createStaticTextOverlay(SpannableString(binding.etText.text))))))
                VideoEditFeature.VideoSticker -> setEffects(videoEffect(OverlayEffect(listOf(
                    BitmapOverlay.createStaticBitmapOverlay(BitmapFactory.decodeResource(resources, R.drawable.sticker))))))
            }
        }.build()
        Transformer.Builder(this).addListener(object : Transformer.Listener {
            override fun onCompleted(composition: Composition, exportResult: ExportResult) = save()

            override fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {
                LoggerUtils.e(exportException, "导出视频失败")
                hideLoading()
                showToast("保存失败")
            }
        }).build().start(item, outputPath)
    }

    /**
     * Effects takes audio processors first, then video effects, so the audio stays untouched.
     */
    private fun videoEffect(effect: Effect) = Effects(listOf(), listOf(effect))

    /**
     * Gives one speed for the whole clip; TIME_UNSET tells media3 the speed never changes again.
     */
    private class ConstantSpeed(private val speed: Float) : SpeedProvider {
        override fun getSpeed(timeUs: Long) = speed
        override fun getNextSpeedChangeTimeUs(timeUs: Long) = C.TIME_UNSET
    }

    private companion object {
        val SPEEDS = listOf(0.5f, 1f, 2f)
    }
}
