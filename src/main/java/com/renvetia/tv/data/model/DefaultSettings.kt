package com.renvetia.tv.data.model

/**
 * The PlayerSettings defaults, bufferSize 15000 and controlsHideDelay 3000, both appear in the
 * option lists below.
 */
object DefaultSettings {
    val default = AppSettings()

    // Quality options
    val qualityOptions = listOf("AUTO", "720p", "480p", "360p")
    
    // Language options
    val languageOptions = listOf("en", "te", "hi", "ta", "kn")
    
    // Buffer size options
    val bufferSizeOptions = listOf(5000, 10000, 15000, 20000, 30000)
    
    // Grid column options
    val gridColumnOptions = listOf(2, 3, 4, 5, 6)
    
    // Controls delay options
    val controlsDelayOptions = listOf(1000L, 2000L, 3000L, 5000L, 10000L)
}
