package com.lansadex.module_home

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.view.View
import androidx.camera.core.ImageProxy
import com.lansadex.idleUntil
import com.lansadex.module.camera.ImageUtils
import com.lansadex.module_home.ui.activity.CameraActivity
import com.lansadex.module_home.widget.DottedLineView
import com.lansadex.module_kaman.ui.PhotoActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.FileOutputStream
import java.lang.reflect.Proxy
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    private val controller = Robolectric.buildActivity(CameraActivity::class.java).setup()
    private val activity = controller.get()
    private val binding = activity.binding

    @Test
    fun gridIconShowsThenHidesTheGrid() {
        assertEquals(View.GONE, binding.clGridLine.visibility)
        binding.ivGrid.performClick()
        assertEquals(View.VISIBLE, binding.clGridLine.visibility)
        binding.ivGrid.performClick()
        assertEquals(View.GONE, binding.clGridLine.visibility)
    }

    @Test
    fun torchIconTogglesItsSelectedState() {
        binding.ivLight.performClick()
        assertTrue(binding.ivLight.isSelected)
        binding.ivLight.performClick()
        assertFalse(binding.ivLight.isSelected)
    }

    @Test
    fun reverseIconSwitchesToTheFrontCamera() {
        binding.ivReverse.performClick()
        assertTrue(activity.cameraXLoader.isFrontCamera())
    }

    @Test
    fun pictureIconOpensTheGalleryAndBackCloses() {
        binding.ivPic.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, intent.action)
        assertTrue(intent.hasCategory(Intent.CATEGORY_APP_GALLERY))
        binding.ivBack.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shutterWithNoCameraBoundSaysThePhotoFailed() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        binding.ivTakePhoto.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "拍照失败" }
        idleUntil { ShadowDialog.getLatestDialog() is ProgressDialog && !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun gridLinesAreDashedAndVerticalForOrientationOne() {
        binding.ivGrid.performClick()
        binding.root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        binding.root.layout(0, 0, 300, 600)
        val lines = (0 until binding.clGridLine.childCount).map { i ->
            val line = binding.clGridLine.getChildAt(i) as DottedLineView
            var drawn = floatArrayOf()
            line.draw(object : Canvas() {
                override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
                    assertTrue(paint.pathEffect != null)
                    drawn = floatArrayOf(startX, startY, stopX, stopY)
                }
            })
            val (w, h) = line.width.toFloat() to line.height.toFloat()
            assertTrue(w > 0 && h > 0)
            drawn.toList() == if (i < 2) listOf(0f, h / 2, w, h / 2) else listOf(w / 2, 0f, w / 2, h)
        }
        assertEquals(listOf(true, true, true, true), lines)
    }

    @Test
    fun rgbaDataLeavesOutEachRowsPadding() {
        val pixels = byteArrayOf(1, 1, 1, 1, 2, 2, 2, 2, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 0, 0)
        val plane = fake(ImageProxy.PlaneProxy::class.java, "getRowStride" to 10, "getPixelStride" to 4, "getBuffer" to ByteBuffer.wrap(pixels))
        val image = fake(ImageProxy::class.java, "getWidth" to 2, "getHeight" to 2, "getPlanes" to arrayOf(plane))
        assertArrayEquals(byteArrayOf(1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4), ImageUtils.generateRGBAData(image))
    }

    private fun <T> fake(type: Class<T>, vararg answers: Pair<String, Any>): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ -> answers.toMap()[method.name] })

    @Test
    fun photoScreenShowsTheImageItIsGiven() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        FileOutputStream(file).use { android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoActivity::class.java).putExtra("image_path", Uri.fromFile(file).toString())
        val photo = Robolectric.buildActivity(PhotoActivity::class.java, intent).setup().get()
        idleUntil { photo.binding.ivPhoto.drawable != null }
    }
}
