/*
 * Robolectric tests of the camera screen with CameraX on two shadow cameras, plus the RGBA frame
 * copy and the photo screen. Initializers run in order, so the cameras are registered in init
 * before the activity field is built. Each test clicks icons and polls CameraX state with
 * idleUntil, which gives CameraX threads time. CameraX is shut down after each test because the
 * provider outlives the test instance.
 */
package com.lansadex.module_home

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics as CC
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.net.Uri
import android.util.Range
import android.util.Size
import android.view.View
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.CameraXConfig
import androidx.camera.core.ImageProxy
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import com.lansadex.idleUntil
import com.lansadex.module.camera.ImageUtils
import com.lansadex.module_home.ui.activity.CameraActivity
import com.lansadex.module_home.widget.DottedLineView
import com.lansadex.module_kaman.ui.PhotoActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class CameraActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    init {
        // A back and a front camera, as the device would have them; CameraX binds to them, but they give no frames.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        // Ids 0 and 1 get back and front lenses, so the default back and front selectors each
        // match one camera.
        for ((id, facing) in listOf("0" to CameraMetadata.LENS_FACING_BACK, "1" to CameraMetadata.LENS_FACING_FRONT)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            val map = StreamConfigurationMapBuilder.newBuilder()
            // Every format gets the same two sizes, 1920x1080 and 640x480.
            for (format in listOf(0x21, 0x22, 0x23)) map.addOutputSize(format, Size(1920, 1080)).addOutputSize(format, Size(640, 480))
            // Only LENS_FACING differs between the two cameras. The rest is shared: a
            // LIMITED-level device with flash, one region for each of AE, AF and AWB, and 15 to 30
            // fps.
            with(shadowOf(characteristics)) {
                set(CC.LENS_FACING, facing)
                set(CC.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                set(CC.SENSOR_ORIENTATION, 90)
                set(CC.FLASH_INFO_AVAILABLE, true)
                set(CC.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
                set(CC.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 1920, 1080))
                set(CC.SENSOR_INFO_PIXEL_ARRAY_SIZE, Size(1920, 1080))
                set(CC.CONTROL_AE_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AE_MODE_ON))
                set(CC.CONTROL_AF_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AF_MODE_OFF))
                set(CC.CONTROL_AWB_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AWB_MODE_AUTO))
                set(CC.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30)))
                set(CC.CONTROL_MAX_REGIONS_AE, 1)
                set(CC.CONTROL_MAX_REGIONS_AF, 1)
                set(CC.CONTROL_MAX_REGIONS_AWB, 1)
                set(CC.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f)
                set(CC.SCALER_STREAM_CONFIGURATION_MAP, map.build())
            }
            // Adding the camera to the shadow CameraManager makes its id visible through camera2,
            // which CameraX uses.
            shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(id, characteristics)
        }
    }

    /**
     * This field is built after init by declaration order, so CameraX finds both cameras; setup()
     * runs create through resume.
     */
    private val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
    private val binding = activity.binding
    private val provider = ProcessCameraProvider.getInstance(app).get()

    /** CameraX is one per process: each test starts it anew on its own cameras. */
    @After
    fun shutDownCameraX() {
        // get() waits for the shutdown to finish, so the next test's getInstance starts fresh.
        ProcessCameraProvider.shutdown().get()
    }

    private fun state(selector: CameraSelector) = provider.getCameraInfo(selector).cameraState.value?.type

    @Test
    fun previewBindsOnResumeBelowTheStatusBarAndReverseSwitchesTheLens() {
        // A positive top padding stands for the content sitting below the status bar.
        assertTrue(binding.root.paddingTop > 0)
        idleUntil { state(CameraSelector.DEFAULT_BACK_CAMERA) == CameraState.Type.OPEN }
        // The lens flag flips at once, but the cameras open and close later, so their state is
        // polled.
        binding.ivReverse.performClick()
        assertTrue(activity.cameraXLoader.isFrontCamera())
        idleUntil {
            state(CameraSelector.DEFAULT_FRONT_CAMERA) == CameraState.Type.OPEN &&
                state(CameraSelector.DEFAULT_BACK_CAMERA) == CameraState.Type.CLOSED
        }
    }

    @Test
    fun cameraOpensOnResumeAfterAPauseBeforeCameraXStarted() {
        // CameraX starts on its camera executor, held here until the screen has paused.
        val gate = CountDownLatch(1)
        // Every task on this one thread waits on the gate. After countDown, await returns at once,
        // so later tasks run straight away.
        val executor = Executors.newSingleThreadExecutor()
        // Drops the provider the field initializer started, so the new config can take effect.
        ProcessCameraProvider.shutdown().get()
        ProcessCameraProvider.configureInstance(CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
            .setCameraExecutor { executor.execute { gate.await(); it.run() } }.build())
        // The screen resumes and pauses while CameraX still cannot start.
        val screen = Robolectric.buildActivity(CameraActivity::class.java).create().start().resume().pause()
        gate.countDown()
        // Resuming again after the release must still open the back camera.
        screen.resume()
        val started = ProcessCameraProvider.getInstance(app).get()
        idleUntil { started.getCameraInfo(CameraSelector.DEFAULT_BACK_CAMERA).cameraState.value?.type == CameraState.Type.OPEN }
    }

    @Test
    fun torchIconTogglesTheTorchAndItsSelectedState() {
        // This LiveData is polled here, not observed.
        val torch = provider.getCameraInfo(CameraSelector.DEFAULT_BACK_CAMERA).torchState
        idleUntil { state(CameraSelector.DEFAULT_BACK_CAMERA) == CameraState.Type.OPEN }
        binding.ivLight.performClick()
        // The selected state changes during the click, but the torch turns on only later.
        assertTrue(binding.ivLight.isSelected)
        idleUntil { torch.value == TorchState.ON }
        binding.ivLight.performClick()
        assertFalse(binding.ivLight.isSelected)
        idleUntil { torch.value == TorchState.OFF }
    }

    @Test
    fun gridIconShowsThenHidesTheGrid() {
        assertEquals(View.GONE, binding.clGridLine.visibility)
        binding.ivGrid.performClick()
        assertEquals(View.VISIBLE, binding.clGridLine.visibility)
        binding.ivGrid.performClick()
        assertEquals(View.GONE, binding.clGridLine.visibility)
    }

    @Test
    fun pictureIconOpensTheGalleryAndBackCloses() {
        binding.ivPic.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, intent.action)
        // A main action with the gallery category asks the system for its gallery app instead of
        // naming one.
        assertTrue(intent.hasCategory(Intent.CATEGORY_APP_GALLERY))
        binding.ivBack.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shutterWithNoCameraBoundSaysThePhotoFailed() {
        // With nothing bound, the shutter can only fail.
        provider.unbindAll()
        binding.ivTakePhoto.performClick()
        // The toast and the dialog are polled, since the failure arrives after the click returns.
        idleUntil { ShadowToast.getTextOfLatestToast() == "拍照失败" }
        // A ProgressDialog that is no longer showing means loading was shown and then hidden.
        idleUntil { ShadowDialog.getLatestDialog() is ProgressDialog && !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun gridLinesAreDashedAndVerticalForOrientationOne() {
        binding.ivGrid.performClick()
        // An exact 300x600 px measure and layout give the grid lines real sizes without a window.
        binding.root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        binding.root.layout(0, 0, 300, 600)
        val lines = (0 until binding.clGridLine.childCount).map { i ->
            val line = binding.clGridLine.getChildAt(i) as DottedLineView
            var drawn = floatArrayOf()
            // A bare Canvas whose drawLine keeps the last line drawn and checks that the paint has
            // a path effect.
            line.draw(object : Canvas() {
                override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
                    assertTrue(paint.pathEffect != null)
                    drawn = floatArrayOf(startX, startY, stopX, stopY)
                }
            })
            val (w, h) = line.width.toFloat() to line.height.toFloat()
            assertTrue(w > 0 && h > 0)
            // The first two children must draw a horizontal line through their middle and the
            // others a vertical one; each child yields one boolean.
            drawn.toList() == if (i < 2) listOf(0f, h / 2, w, h / 2) else listOf(w / 2, 0f, w / 2, h)
        }
        assertEquals(listOf(true, true, true, true), lines)
    }

    @Test
    fun rgbaDataLeavesOutEachRowsPadding() {
        // Two rows of two pixels: each row holds 8 pixel bytes and 2 padding bytes, so rowStride
        // is 10.
        val pixels = byteArrayOf(1, 1, 1, 1, 2, 2, 2, 2, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 0, 0)
        val plane = fake(ImageProxy.PlaneProxy::class.java, "getRowStride" to 10, "getPixelStride" to 4, "getBuffer" to ByteBuffer.wrap(pixels))
        val image = fake(ImageProxy::class.java, "getWidth" to 2, "getHeight" to 2, "getPlanes" to arrayOf(plane))
        // Row 0 copies buffer bytes 0 to 7 into data 0 to 7. Row 1 starts at 10, so bytes 10 to 17
        // go to data 8 to 15 and the zeros are skipped.
        assertArrayEquals(byteArrayOf(1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4), ImageUtils.generateRGBAData(image))
    }

    /**
     * A dynamic proxy answers calls by method name. Any other method returns null, which throws
     * for methods with a primitive return type.
     */
    private fun <T> fake(type: Class<T>, vararg answers: Pair<String, Any>): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ -> answers.toMap()[method.name] })

    @Test
    fun photoScreenShowsTheImageItIsGiven() {
        val file = File(app.cacheDir, "photo.png")
        FileOutputStream(file).use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The extra carries a file uri string, which PhotoActivity passes to Glide.
        val intent = Intent(app, PhotoActivity::class.java).putExtra("image_path", Uri.fromFile(file).toString())
        val photo = Robolectric.buildActivity(PhotoActivity::class.java, intent).setup().get()
        // Glide loads off the main thread, so the test polls until the drawable is set.
        idleUntil { photo.binding.ivPhoto.drawable != null }
    }
}
