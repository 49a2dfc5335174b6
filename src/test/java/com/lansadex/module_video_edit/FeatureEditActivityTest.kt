/*
 * Robolectric tests for FeatureEditActivity: open it with a feature name, answer its video picker
 * with a clip from the test resources, then drive the player and the views. Calls must follow the
 * order open, pick, then interact, because pick takes the next startActivityForResult intent. A
 * picker therefore has to be started first, on open or after tvChange. Since media3 playback moves
 * on asynchronously, each later state is waited for through idleUntil rather than asserted at
 * once.
 */
package com.lansadex.module_video_edit

import android.content.Intent
import android.net.Uri
import androidx.media3.common.Player
import com.lansadex.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeatureEditActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(feature: VideoEditFeature): FeatureEditActivity {
        // The feature is sent by its enum name under the FEATURE key, the same way the host's
        // tiles send it.
        val intent = Intent(app, FeatureEditActivity::class.java).putExtra(VideoEditRouteUtils.FEATURE, feature.name)
        return Robolectric.buildActivity(FeatureEditActivity::class.java, intent).setup().get()
    }

    /** Answers the media picker that the screen opened with a copy of the test clip. */
    private fun pick(activity: FeatureEditActivity, name: String): Uri {
        // The resource is copied to a real file so the player can open it through a file Uri. If
        // clip.mp4 is not on the test classpath, the !! throws.
        val clip = File(app.cacheDir, name)
        javaClass.getResourceAsStream("/clip.mp4")!!.use { input -> clip.outputStream().use { input.copyTo(it) } }
        val uri = Uri.fromFile(clip)
        // This throws if the screen has not started a picker since the last pick.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("video/*", picker.type)
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, Intent().setData(uri))
        return uri
    }

    @Test
    fun playsThePickedClipWithSeekBarTimesAndPlayPause() {
        val activity = open(VideoEditFeature.VideoSpeed)
        pick(activity, "a.mp4")
        val player = activity.player!!
        idleUntil { player.playbackState == Player.STATE_READY && player.isPlaying }
        // The seek bar's maximum is the duration in milliseconds cut to an int. The total label
        // shows mm:ss, so "00:02" fits a clip of about two seconds.
        assertEquals(player.duration.toInt(), activity.binding.seekBar.max)
        assertEquals("00:02", activity.binding.tvTotal.text)
        assertTrue(activity.binding.tvPlay.isSelected)
        // A label of "00:01" together with progress above zero shows that position updates keep
        // coming during playback.
        idleUntil { activity.binding.seekBar.progress > 0 && activity.binding.tvCurrent.text == "00:01" }
        activity.binding.tvPlay.performClick()
        idleUntil { !player.isPlaying && !activity.binding.tvPlay.isSelected }
        activity.binding.tvPlay.performClick()
        idleUntil { player.isPlaying }
        // One press of tvSpeed from the starting speed gives "2.0x" and sets the player's speed to
        // 2.
        activity.binding.tvSpeed.performClick()
        assertEquals("2.0x", activity.binding.tvSpeed.text)
        assertEquals(2f, player.playbackParameters.speed)
    }

    @Test
    fun changeVideoReplacesTheClip() {
        val activity = open(VideoEditFeature.VideoFilter)
        pick(activity, "a.mp4")
        activity.binding.tvChange.performClick()
        val second = pick(activity, "b.mp4")
        // The change succeeds only if the player's current item now points at the second file's
        // Uri.
        idleUntil { activity.player!!.currentMediaItem?.localConfiguration?.uri == second }
    }

    @Test
    fun saveWithAnExportErrorSaysItFailed() {
        val activity = open(VideoEditFeature.VideoText)
        pick(activity, "a.mp4")
        activity.binding.tvSave.performClick()
        // The dialog is checked right after the click, before the export has finished.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // No video decoder exists on this host, so the export ends in its error path.
        idleUntil { ShadowToast.getTextOfLatestToast() == "保存失败" && !ShadowDialog.getLatestDialog().isShowing }
    }
}
