package com.kwai.middleware.azeroth.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Encrypts sensitive request params (lat, lon) with AES-CBC under a fixed key and iv; Base64 out. */
object EncryptParamHandler {
    private val KEY = SecretKeySpec("azeroth-fix-key!".toByteArray(), "AES")
    private val IV = IvParameterSpec("azeroth-fix-iv!!".toByteArray())

    fun encryptWithFix(value: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, KEY, IV)
        return Base64.encodeToString(cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }
}
