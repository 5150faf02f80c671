/*
 * Wraps the AndroidX permission calls. It checks that every listed permission is granted and
 * requests permissions, with the answer arriving in the activity's onRequestPermissionsResult
 * under requestCode. It also opens this app's system details screen through a package: URI.
 */
package com.brineto.hh.hwcleandoctor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelper {

    /**
     * all returns true for an empty array.
     */
    fun hasPermissions(context: Context, permissions: Array<String>) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)

    fun jumpSysSetting(context: Context) = context.startActivity(Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
}
