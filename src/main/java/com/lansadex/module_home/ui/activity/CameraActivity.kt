/*
 * Runs a CameraX preview screen with flash, grid overlay, camera switch and gallery shortcuts, and
 * takes photos into the cache directory. The CameraXLoader is created at the start of initView,
 * before any listener can reach it. It is added as a lifecycle observer so it follows the
 * activity's lifecycle, and onDestroy removes it. A capture shows loading and waits for storage
 * permission. It then saves a PNG, shows its thumbnail and opens PhotoActivity with the saved URI.
 */
package com.lansadex.module_home.ui.activity

import android.content.Intent
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.lansadex.lib_base.app.BaseActivity
import com.lansadex.lib_base.app.BaseViewModel
import com.lansadex.lib_base.recycler.clickWithTrigger
import com.lansadex.lib_base.recycler.goActivity
import com.lansadex.lib_base.recycler.hide
import com.lansadex.lib_base.recycler.show
import com.lansadex.lib_base.utils.FileUtils
import com.lansadex.lib_base.utils.permission.PermissionUtils
import com.lansadex.module.camera.CameraXLoader
import com.lansadex.module_home.databinding.ActivityCameraBinding
import com.lansadex.module_kaman.ui.PhotoActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class CameraActivity : BaseActivity<BaseViewModel, ActivityCameraBinding>(ActivityCameraBinding::inflate) {

    override fun initView() {
        setRootStatusBarPadding()
        // Must run before the listeners below can fire, since cameraXLoader is lateinit and
        // reading it earlier throws.
        initCamera()
        binding.ivBack.setOnClickListener {
            finish()
        }

        binding.ivLight.setOnClickListener {
            // The negated selected state is passed to the loader and then stored, so the button's
            // selected flag keeps matching the flash setting.
            cameraXLoader.flashEnable(it.isSelected.not())
            it.isSelected = it.isSelected.not()
        }

        binding.ivGrid.setOnClickListener {
            // Selected means the grid is currently visible, so tapping a selected button hides it
            // and tapping an unselected one shows it.
            if (it.isSelected) binding.clGridLine.hide() else binding.clGridLine.show()
            it.isSelected = it.isSelected.not()
        }

        binding.ivReverse.setOnClickListener {
            cameraXLoader.switchCamera()
        }
        binding.ivPic.setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_APP_GALLERY)
            startActivity(intent)
        }
        binding.ivTakePhoto.clickWithTrigger(1500) {
            showLoading()
            lifecycleScope.launch {
                PermissionUtils.doOnHasStoragePermission(this@CameraActivity) {
                    // The file name comes from the current time in milliseconds, so each capture
                    // writes a separate file in FileUtils.cacheFile.
                    val name = "${System.currentTimeMillis()}.png"
                    cameraXLoader.takePhoto(File(FileUtils.cacheFile, name), object : ImageCapture.OnImageSavedCallback {
                        override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                            stopLoading()
                            // Glide and the navigation are posted to the main dispatcher, whatever
                            // thread delivers the saved callback.
                            lifecycleScope.launch(Dispatchers.Main) {
                                Glide.with(this@CameraActivity).load(outputFileResults.savedUri).into(binding.ivPic)
                                // If savedUri is null, the extra passed to PhotoActivity is null.
                                goActivity<PhotoActivity> { putExtra("image_path", outputFileResults.savedUri?.toString()) }
                            }

                        }

                        // On failure a toast is shown and loading stops, which leaves the screen
                        // ready for another capture.
                        override fun onError(exception: ImageCaptureException) {
                            showToast("拍照失败")
                            exception.printStackTrace()
                            stopLoading()
                        }
                    })
                }
            }
        }
    }

    lateinit var cameraXLoader: CameraXLoader

    private fun initCamera() {
        cameraXLoader = CameraXLoader(this, binding.pv)
        lifecycle.addObserver(cameraXLoader)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the addObserver call in initCamera.
        lifecycle.removeObserver(cameraXLoader)
    }
}
