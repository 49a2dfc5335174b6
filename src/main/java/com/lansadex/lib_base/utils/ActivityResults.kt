package com.lansadex.lib_base.utils

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

/** Launches [contract] once through the activity's registry, at any time, and hands its result to [onResult]. */
internal fun <I, O> ComponentActivity.launchOnce(key: String, contract: ActivityResultContract<I, O>, input: I, onResult: (O) -> Unit) {
    var launcher: ActivityResultLauncher<I>? = null
    launcher = activityResultRegistry.register(key, contract) {
        launcher?.unregister()
        onResult(it)
    }
    launcher.launch(input)
}
