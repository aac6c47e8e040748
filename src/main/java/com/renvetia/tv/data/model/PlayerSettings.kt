/*
 * Groups player preferences with their defaults: control auto-hide timing, volume and brightness,
 * preferred quality, subtitles, buffering, crossfade, and whether the last channel or position is
 * remembered.
 */
package com.renvetia.tv.data.model

data class PlayerSettings(
    val autoPlay: Boolean = true,
    val autoHideControls: Boolean = true,
    val controlsHideDelay: Long = 3000L,
    val defaultVolume: Float = 1.0f,
    val defaultBrightness: Float = 0.5f,
    val preferredQuality: VideoQuality = VideoQuality.AUTO,
    val enableSubtitles: Boolean = false,
    val subtitleLanguage: String = "en",
    val bufferSize: Int = 15000,
    val enableHardwareAcceleration: Boolean = true,
    val enableCrossfade: Boolean = true,
    val crossfadeDuration: Long = 500L,
    val rememberLastChannel: Boolean = true,
    val rememberLastPosition: Boolean = false
)
