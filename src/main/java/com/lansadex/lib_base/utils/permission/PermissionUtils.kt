/*
 * Gates a block on the photo storage permission. The caller is suspended while the system dialog
 * is open and resumes with the user's answer.
 */
package com.lansadex.lib_base.utils.permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.core.content.ContextCompat
import com.lansadex.lib_base.utils.launchOnce
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object PermissionUtils {

    /** Runs [block] once the photo storage permission is held, asking for it first when it is not. */
    suspend fun doOnHasStoragePermission(activity: ComponentActivity, block: () -> Unit) {
        // READ_MEDIA_IMAGES is used from API 33 on, WRITE_EXTERNAL_STORAGE below that.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
        // Because || short-circuits, the request is made only when the check fails. A denial
        // resumes with false, so the block is skipped.
        val held = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED ||
            suspendCancellableCoroutine { continuation ->
                activity.launchOnce("storage_permission", RequestPermission(), permission) { continuation.resume(it) }
            }
        if (held) block()
    }
}
