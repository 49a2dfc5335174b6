/*
 * Base activity that wraps one shared ExoPlayer with a seek bar, time labels and a play/pause
 * control, and adds helpers to pick a video and save a fixed cache output. bindVideoAndSeekbar
 * creates the player that setMediaPath, the play/pause handler and the progress loop all read, so
 * it has to run first. Player events start or cancel a single timeJob that polls the position.
 * onPause pauses playback, and onDestroy releases the player and drops the view references.
 */
package com.lansadex.module_video_edit

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.doOnPreDraw
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.viewbinding.ViewBinding

import com.lansadex.lib_base.app.BaseActivity
import com.lansadex.lib_base.app.BaseViewModel
import com.lansadex.lib_base.utils.DateTimeUtils
import com.lansadex.lib_base.utils.MediaUtils
import com.lansadex.lib_base.utils.PicSelector
import com.lansadex.lib_base.utils.PictureSelectorUtils

import java.io.File

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

abstract class VideoEditActivity<VM : BaseViewModel, VB : ViewBinding>(
    inflater: (LayoutInflater) -> VB,
    viewModelClass: Class<VM>? = null,
) : BaseActivity<VM, VB>(inflater, viewModelClass) {

    val outputPath by lazy {
        cacheDir.path + File.separator + "cache.mp4"
    }

    protected val imagePath by lazy {
        cacheDir.path + File.separator + "cache.png"
    }

    private var timeJob: Job? = null

    var player: Player? = null

    private var currentDurationTextView: TextView? = null
    private var totalDurationTextView: TextView? = null
    private var playAndPauseView: View? = null

    /**
     * The result callback wraps its UI work in launchMain before hiding the loading view and
     * showing a success or failure toast.
     */
    protected fun save() {
        showLoading("保存中...")
        MediaUtils.saveVideoFromPath(
            this,
            outputPath
        ) { isOk, _ ->
            launchMain {
                hideLoading()
                Toast.makeText(
                    this@VideoEditActivity,
                    if (isOk) "保存成功" else "保存失败",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    protected fun bindVideoAndSeekbar(
        playerView: PlayerView,
        seekBar: SeekBar,
        callback: ((Int, Int) -> Unit)? = null
    ) {
        player = ExoPlayer.Builder(this).build()
        playerView.player = player
        player?.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                if (isPlaying) {
                    updateSeekBar(seekBar)
                } else {
                    timeJob?.cancel()
                }
                playAndPauseView?.isSelected = isPlaying
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        // The seek bar counts milliseconds, so a 90-second clip gives max 90000
                        // and progress maps directly to seekTo.
                        seekBar.max = player!!.duration.toInt()
                        totalDurationTextView?.text = DateTimeUtils.toTime(player!!.duration)
                        // 布局完成后回传播放器视图尺寸
                        playerView.doOnPreDraw {
                            callback?.invoke(playerView.width, playerView.height)
                        }
                    }

                    // Pins the bar to the end, because polling stops with playback and can miss
                    // the final position.
                    Player.STATE_ENDED -> {
                        seekBar.progress = seekBar.max
                        currentDurationTextView?.text = player?.duration?.let { DateTimeUtils.toTime(it) }
                    }
                }
            }
        })
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // updateSeekBar's own progress writes also fire this callback, so only user drags
                // seek.
                if (fromUser) {
                    player?.seekTo(progress.toLong())
                }
            }

            // Stops polling during a drag so the loop does not move the thumb.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                timeJob?.cancel()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                player?.seekTo(seekBar.progress.toLong())
                // Resumes polling only while playing; otherwise onIsPlayingChanged restarts it on
                // play.
                if (player?.isPlaying == true) {
                    updateSeekBar(seekBar)
                }
            }
        })
    }

    /**
     * In both modes only one path reaches callback; a multi selection passes its first path.
     */
    protected fun rePicker(isSingleMode: Boolean, callback: (String) -> Unit) {
        PicSelector.Build(this)
            .isSingleMode(isSingleMode)
            .minNum(2)
            .maxNum(9)
            .selectType(PictureSelectorUtils.SelectType.Video)
            .setResultListener { path -> callback(path) }
            .setResultsListener { paths -> callback(paths.first()) }
            .build()
    }

    protected fun setCurrentDurationTextView(textView: TextView) {
        currentDurationTextView = textView
    }

    protected fun setTotalDurationTextView(textView: TextView) {
        totalDurationTextView = textView
    }

    protected fun setPlayAndPauseView(view: View) {
        playAndPauseView = view.apply {
            setOnClickListener {
                // After the clip ends, seeking to 0 first makes play restart it from the start.
                if (player?.playbackState == Player.STATE_ENDED) {
                    player?.seekTo(0)
                }
                if (player?.isPlaying == true) {
                    player?.pause()
                } else {
                    player?.play()
                }
            }
        }
    }

    protected fun setMediaPath(
        path: String,
        loop: Boolean = false
    ) {
        // Does nothing while player is null. With loop false, the existing repeat mode stays as it
        // is.
        player?.run {
            val mediaItem = MediaItem.fromUri(Uri.parse(path))
            if (loop) {
                repeatMode = Player.REPEAT_MODE_ALL
            }
            setMediaItem(mediaItem)
            prepare()
            playWhenReady = true
        }
    }

    private fun updateSeekBar(seekBar: SeekBar) {
        // Cancels any earlier loop so that only one poller runs.
        timeJob?.cancel()
        // 播放期间每秒刷新一次进度
        timeJob = launchMain {
            // The loop ends by itself when playback stops; delay(1000) updates the bar and label
            // once per second.
            while (player?.isPlaying == true) {
                seekBar.progress = player!!.currentPosition.toInt()
                currentDurationTextView?.text = DateTimeUtils.toTime(player!!.currentPosition)
                delay(1000)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Polling is cancelled before the player is released, and the view references are cleared
        // so they are not held after destroy.
        timeJob?.cancel()
        player?.release()
        timeJob = null
        player = null
        currentDurationTextView = null
        totalDurationTextView = null
        playAndPauseView = null
    }
}
