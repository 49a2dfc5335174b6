/*
 * Drives the camera through CameraX for one activity and follows that activity's lifecycle. On
 * resume it asks for the process camera provider and, once that future completes on the main
 * thread, binds preview, RGBA frame analysis and still capture to the activity in place of any
 * earlier binding. Analysed frames become RGBA bytes that go to the preview-frame listener held by
 * the base class, and captures are saved to a file and then media-scanned. The lens flag and
 * camera control are shared state: switching lens rebinds, and the torch responds only after a
 * bind has stored the control.
 */
package com.lansadex.module.camera

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.view.Surface
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.lansadex.lib_base.app.BaseApplication
import com.lansadex.lib_base.utils.LoggerUtils
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executors

class CameraXLoader(private val mActivity: FragmentActivity, private val previewView: PreviewView?) : CameraLoader(),
    DefaultLifecycleObserver {
    /**
     * Replaced in onResume when onPause has cancelled it, and startCamera always reads the current
     * one.
     */
    private var cameraProviderFuture = ProcessCameraProvider.getInstance(mActivity)
    private var isFrontCamera = false
    private var cameraControl: CameraControl? = null
    /**
     * One background thread shared by analysis background work and capture callbacks; once
     * onDestroy shuts it down, neither can run on it.
     */
    private val cameraExecutor = Executors.newSingleThreadExecutor()
    /**
     * Built on first use and reused across rebinds, so takePhoto uses the same instance that
     * bindPreview attaches; the display rotation is read only once, at that moment.
     */
    private val imageCapture: ImageCapture by lazy {
        ImageCapture.Builder()
            .setTargetRotation(mActivity.windowManager.defaultDisplay.rotation)
            .build()
    }

    private fun cameraXSample() {
        val cameraXLoader = CameraXLoader(mActivity, previewView)
        mActivity.lifecycle.addObserver(cameraXLoader)
        var bitmap: Bitmap? = null
        cameraXLoader.setOnPreviewFrameListener { data, width, height ->
            if (bitmap != null) {
                val buffer = ByteBuffer.wrap(data)
                bitmap!!.copyPixelsFromBuffer(buffer)
            } else {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            }
        }
    }

    override fun switchCamera() {
        // Flips the lens flag, then rebinds everything; bindPreview picks LENS_FACING_FRONT when
        // the flag is true.
        isFrontCamera = !isFrontCamera()
        startCamera()
    }

    override fun flashEnable(enable: Boolean) {
        // Does nothing until bindPreview has stored a control, and again after onDestroy clears
        // it.
        cameraControl?.enableTorch(enable)
    }

    override fun isFrontCamera(): Boolean {
        return isFrontCamera
    }

    fun takePhoto(file: File, callback: ImageCapture.OnImageSavedCallback) {
        // Creates missing parent directories so the capture has somewhere to write the file.
        file.parentFile?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
        val outputFileOptions = ImageCapture.OutputFileOptions.Builder(file).build()
        // The file is scanned once the capture has written it.
        imageCapture.takePicture(outputFileOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback by callback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                MediaScannerConnection.scanFile(
                    BaseApplication.application,
                    arrayOf(file.toString()),
                    null
                ) { _, _ -> }
                // The caller hears back as soon as the scan is requested, not when it completes.
                callback.onImageSaved(outputFileResults)
            }
        })
    }

    /**
     * 开始相机
     */
    private fun startCamera() {
        // Runs on the main thread once the future completes; get() throws if the future was
        // cancelled or failed, and runCatching logs that instead of crashing.
        cameraProviderFuture.addListener({
            runCatching {
                val cameraProvider = cameraProviderFuture.get()
                bindPreview(cameraProvider)
            }.onFailure {
                LoggerUtils.e(it, "初始化相机失败")
            }
        }, ContextCompat.getMainExecutor(mActivity))
    }

    /**
     * 绑定预览
     */
    private fun bindPreview(cameraProvider: ProcessCameraProvider) {
        val preview = Preview.Builder().build()

        // Prefers the highest available resolution at 16:9, letting CameraX fall back to another
        // ratio if 16:9 is unavailable.
        val resolutionSelector = ResolutionSelector.Builder()
            .setResolutionStrategy(ResolutionStrategy.HIGHEST_AVAILABLE_STRATEGY)
            .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
            .build()

        val imageAnalysis = ImageAnalysis.Builder()
            .setResolutionSelector(resolutionSelector)
            .setBackgroundExecutor(cameraExecutor)
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()

        // Frames are converted only when a listener is set, and every proxy is closed, because
        // CameraX delivers no further frames until it is.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(mActivity)) { proxy ->
            mOnPreviewFrameListener?.let {
                val data = ImageUtils.generateRGBAData(proxy)
                mOnPreviewFrameListener?.onPreviewFrame(data, proxy.width, proxy.height)
            }
            proxy.close()
        }

        val cameraSelector =
            CameraSelector
                .Builder()
                .requireLensFacing(if (!isFrontCamera()) CameraSelector.LENS_FACING_BACK else CameraSelector.LENS_FACING_FRONT)
                .build()

        cameraProvider.unbindAll() // 取消之前的绑定

        // The use cases are tied to the activity's lifecycle, so CameraX stops them itself when
        // the activity stops.
        val camera = cameraProvider.bindToLifecycle(mActivity, cameraSelector, preview, imageAnalysis, this.imageCapture)
        cameraControl = camera.cameraControl
        // With no view, preview is still bound but gets no surface.
        this.previewView?.let {
            preview.setSurfaceProvider(it.surfaceProvider)
        }
    }

    /**
     * 根据旋转角度返回旋转度数
     */
    private fun rotationDegrees(rotation: Int) = when (rotation) {
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> 0
    }


    override fun onResume(owner: LifecycleOwner) {
        // A future cancelled by onPause stays cancelled, so the provider is asked for again.
        if (cameraProviderFuture.isCancelled) {
            cameraProviderFuture = ProcessCameraProvider.getInstance(mActivity)
        }
        startCamera()
    }

    override fun onPause(owner: LifecycleOwner) {
        // 取消打开相机
        cameraProviderFuture.cancel(true)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        cameraControl = null
        cameraExecutor.shutdown()
    }
}
