// Stand-in for the Leia network library (not served by any registry): the app, device and user values
// that a param processor puts on each request.
package com.kwai.middleware.leia.handler

import android.content.Context

interface LeiaParamExtractor {
    val appContext: Context
    val productName: String
    val platform: String
    val appFullVersion: String
    val appShortVersion: String
    val globalId: String
    val deviceId: String
    val userId: String
    val serviceId: String
    val serviceToken: String
    val latitude: Double
    val longitude: Double
    val phoneModel: String
    val channel: String
    val language: String
    val countryIso: String
    val systemVersion: String
}
