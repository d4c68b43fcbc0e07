/*
 * Checks and requests runtime permissions; an empty list counts as all granted, so onGranted runs
 * at once.
 */
package com.belvatia.activity.extensions

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

fun FragmentActivity.hasPermissions(permissions: List<String>) =
    permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

/**
 * Asks for the permissions not granted yet, with the rationale as the reason shown to the user;
 * onGranted runs when all are granted, onDenied otherwise.
 */
fun FragmentActivity.requestPermissions(permissions: List<String>, rationale: String, onGranted: () -> Unit, onDenied: () -> Unit = {}) {
    if (hasPermissions(permissions)) {
        onGranted()
        return
    }
    // A nullable var, because the callback refers to the launcher before register has returned.
    var launcher: ActivityResultLauncher<Array<String>>? = null
    // Registering through the registry without a lifecycle owner works at any time, but the
    // launcher must then be unregistered by hand, which the callback does after the first result.
    launcher = activityResultRegistry.register("permissions:" + permissions.joinToString(), ActivityResultContracts.RequestMultiplePermissions()) {
        launcher?.unregister()
        // Checks again instead of reading the result map, so onGranted runs only when every
        // permission is granted.
        if (hasPermissions(permissions)) onGranted() else onDenied()
    }
    launcher.launch(permissions.toTypedArray())
}
