/*
 * Robolectric tests that start HostActivity with the app's launch intent and check the fragment
 * shown in fl_container and the screens its buttons open. JUnit makes a new instance for each
 * test, so the field initialisers give each test its own activity and tab. Each click is checked
 * by taking the next started intent from the activity's shadow, which removes it from the queue.
 */
package com.lansadex.module_host

import android.view.View
import com.lansadex.module_home.MineActivity
import com.lansadex.module_home.MineFragment
import com.lansadex.module_video_edit.FeatureEditActivity
import com.lansadex.module_video_edit.VideoEditFeature
import com.lansadex.module_video_edit.VideoEditRouteUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setup() takes the activity through create, start and resume, so the tab fragment is already
     * resumed when the tests run.
     */
    private val launcher = Robolectric.buildActivity(
        HostActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()
    /**
     * If the container holds any other fragment, this cast throws while the class is being built,
     * and every test fails.
     */
    private val tab = launcher.supportFragmentManager.findFragmentById(R.id.fl_container) as BirdVideoEditFragment

    @Test
    fun launcherOpensWithTheVideoEditTabAndNoAd() {
        assertTrue(tab.isResumed)
        assertEquals(View.GONE, tab.binding.ad.visibility)
    }

    @Test
    fun settingIconOpensTheMineScreenWithItsFragment() {
        tab.binding.ivSetting.performClick()
        // A click that starts nothing leaves this null, and the !! on the next line then throws.
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(MineActivity::class.java.name, intent.component!!.className)
        // Building MineActivity from the captured intent passes it the same extras the real click
        // sent.
        val mine = Robolectric.buildActivity(MineActivity::class.java, intent).setup().get()
        assertTrue(mine.supportFragmentManager.findFragmentById(com.lansadex.module_home.R.id.main) is MineFragment)
    }

    @Test
    fun eachTileOpensTheEditScreenWithItsFeature() {
        // The tiles are listed in the same order as VideoEditFeature's entries, so the click on
        // iv1Shipinbiansu must send the first entry's name, and so on.
        val tiles = with(tab.binding) { listOf(iv1Shipinbiansu, iv2Shipinlvjing, iv3Wenzi, iv4Tiezhi) }
        val opened = tiles.map { tile ->
            tile.performClick()
            val intent = shadowOf(launcher).nextStartedActivity
            assertEquals(FeatureEditActivity::class.java.name, intent.component!!.className)
            intent.getStringExtra(VideoEditRouteUtils.FEATURE)
        }
        assertEquals(VideoEditFeature.entries.map { it.name }, opened)
    }
}
