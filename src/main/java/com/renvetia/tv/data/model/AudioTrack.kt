/*
 * Lists the audio languages a user can pick, each pairing a display name with a language code.
 */
package com.renvetia.tv.data.model

enum class AudioTrack(val displayName: String, val languageCode: String) {
    DEFAULT("Default", "default"),
    ENGLISH("English", "en"),
    SPANISH("Spanish", "es"),
    FRENCH("French", "fr"),
    GERMAN("German", "de"),
    ITALIAN("Italian", "it"),
    PORTUGUESE("Portuguese", "pt"),
    RUSSIAN("Russian", "ru"),
    ARABIC("Arabic", "ar"),
    CHINESE("Chinese", "zh"),
    JAPANESE("Japanese", "ja"),
    KOREAN("Korean", "ko");

    companion object {
        /**
         * Matching is exact and case-sensitive, so an unknown code such as "EN" or "xx" falls back
         * to DEFAULT.
         */
        fun fromLanguageCode(code: String): AudioTrack {
            return AudioTrack.entries.find { it.languageCode == code } ?: DEFAULT
        }
    }
}
