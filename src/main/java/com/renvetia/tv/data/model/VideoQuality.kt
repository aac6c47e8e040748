/*
 * Lists quality levels, each pairing a display label with a stored value.
 */
package com.renvetia.tv.data.model

enum class VideoQuality(val displayName: String, val value: String) {
    AUTO("Auto", "auto"),
    LOW("Low (480p)", "480p"),
    MEDIUM("Medium (720p)", "720p"),
    HIGH("High (1080p)", "1080p"),
    ULTRA("Ultra (4K)", "4k");

    companion object {
        /**
         * Unknown values fall back to AUTO rather than failing.
         */
        fun fromValue(value: String): VideoQuality {
            return values().find { it.value == value } ?: AUTO
        }
    }
}
