package com.lansadex.lib_base.utils.permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.core.content.ContextCompat
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object PermissionUtils {

    /** Runs [block] once the photo storage permission is held, asking for it first when it is not. */
    suspend fun doOnHasStoragePermission(activity: ComponentActivity, block: () -> Unit) {
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
        val held = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED ||
            suspendCancellableCoroutine { continuation ->
                var launcher: ActivityResultLauncher<String>? = null
                launcher = activity.activityResultRegistry.register("storage_permission", RequestPermission()) { granted ->
                    launcher?.unregister()
                    continuation.resume(granted)
                }
                launcher.launch(permission)
            }
        if (held) block()
    }
}
