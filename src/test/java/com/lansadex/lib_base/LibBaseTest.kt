/*
 * Robolectric tests for lib_base helpers: tap throttling, duration text, saving a video on a
 * worker thread and the storage permission gate. Each test drives the main looper or waits on a
 * future itself.
 */
package com.lansadex.lib_base

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.lansadex.lib_base.recycler.clickWithTrigger
import com.lansadex.lib_base.utils.DateTimeUtils
import com.lansadex.lib_base.utils.MediaUtils
import com.lansadex.lib_base.utils.permission.PermissionUtils
import com.lansadex.module_kaman.ui.PhotoActivity
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LibBaseTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun clickWithTriggerLetsOneTapThroughPerInterval() {
        var taps = 0
        val view = View(context).apply { clickWithTrigger(1500) { taps++ } }
        // Both taps fall at the same clock time, so the second is dropped.
        view.performClick()
        view.performClick()
        assertEquals(1, taps)
        // This advances the clock exactly 1500 ms, and the check is >=, so the next tap passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        view.performClick()
        assertEquals(2, taps)
    }

    @Test
    fun toTimeWritesMinutesAndSecondsAndHoursWhenThereAreAny() {
        // 65 999 ms becomes 65 s after integer division, which is 1 min 5 s. 3 661 000 ms is 3661
        // s: 1 h, then 61 % 60 = 1 min and 1 s.
        assertEquals("01:05", DateTimeUtils.toTime(65_999))
        assertEquals("01:01:01", DateTimeUtils.toTime(3_661_000))
    }

    @Test
    fun saveVideoFromPathCopiesAnExistingFileAndRefusesAMissingOne() {
        val source = File(context.cacheDir, "video.mp4").apply { writeText("video") }
        assertEquals("video", File(save(source.path).get(5, TimeUnit.SECONDS)!!).readText())
        // A missing source makes copyTo throw, so the callback gets false and null.
        assertNull(save(File(context.cacheDir, "missing.mp4").path).get(5, TimeUnit.SECONDS))
    }

    /**
     * Carries the background callback's result to the test thread. A failing assert there throws
     * before complete, so get times out.
     */
    private fun save(path: String) = CompletableFuture<String?>().also { result ->
        MediaUtils.saveVideoFromPath(context, path) { isOk, saved ->
            assertEquals(isOk, saved != null)
            result.complete(saved)
        }
    }

    @Test
    fun storagePermissionRunsTheBlockOnlyOnceGranted() {
        // The request is denied first and then granted, each time on a fresh activity.
        for (answer in listOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)) {
            val activity = Robolectric.buildActivity(PhotoActivity::class.java).setup().get()
            var ran = false
            // The coroutine suspends inside the request, so the block has not run when the assert
            // below checks.
            activity.lifecycleScope.launch { PermissionUtils.doOnHasStoragePermission(activity) { ran = true } }
            shadowOf(Looper.getMainLooper()).idle()
            val request = shadowOf(activity).lastRequestedPermission
            // Asking for READ_MEDIA_IMAGES shows the test runs on API 33 or later.
            assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions.single())
            assertFalse(ran)
            // ComponentActivity passes this result to its registry, which runs the launchOnce
            // callback and resumes the coroutine.
            @Suppress("DEPRECATION")
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(answer == PackageManager.PERMISSION_GRANTED, ran)
        }
    }
}
