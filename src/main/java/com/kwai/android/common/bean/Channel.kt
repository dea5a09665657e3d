package com.kwai.android.common.bean

/** The phone push channels. */
enum class Channel {
    VIVO
}
