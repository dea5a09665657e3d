// Stand-in for the skywalker utility library (not served by any registry): permission and network
// lookups on plain Android calls.
package com.kwai.middleware.skywalker.ext

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager

fun hasPermission(context: Context, permission: String): Boolean =
    context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

/** "WIFI", "MOBILE" or "OTHER" for the connected network, "NONE" without one. */
@Suppress("DEPRECATION")
fun getNetworkType(context: Context): String {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val info = manager.activeNetworkInfo
    return when {
        info == null || !info.isConnected -> "NONE"
        info.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
        info.type == ConnectivityManager.TYPE_MOBILE -> "MOBILE"
        else -> "OTHER"
    }
}
