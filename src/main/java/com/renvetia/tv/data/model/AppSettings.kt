package com.renvetia.tv.data.model

/**
 * App Settings - User preferences and configuration
 */
data class AppSettings(
    // Display Settings
    val defaultViewMode: ViewMode = ViewMode.GRID,
    val defaultSortOption: String = "NAME_ASC",
    val showChannelLogos: Boolean = true,
    val showChannelCategories: Boolean = true,
    val gridColumns: Int = 4,
    
    // Playback Settings
    val autoPlay: Boolean = true,
    val autoHideControls: Boolean = true,
    val controlsHideDelay: Long = 3000,
    val defaultVolume: Float = 1.0f,
    val defaultBrightness: Float = 0.5f,
    val preferredQuality: String = "AUTO",
    val enableSubtitles: Boolean = false,
    val subtitleLanguage: String = "en",
    val bufferSize: Int = 15000,
    val enableHardwareAcceleration: Boolean = true,
    
    // Channel Settings
    val rememberLastChannel: Boolean = true,
    val rememberLastPosition: Boolean = false,
    val enableNotifications: Boolean = true,
    val notifyOnNewChannels: Boolean = true,
    val notifyOnUpdates: Boolean = true,
    
    // Favorite Settings
    val favoriteCategories: List<String> = listOf("News", "Entertainment", "Sports"),
    
    // Network Settings
    val connectionTimeout: Int = 30000,
    val retryAttempts: Int = 3,
    val enableCaching: Boolean = true,
    val cacheSize: Int = 50,
    val autoRefreshInterval: Long = 3600000,
    
    // Advanced Settings
    val enableAnalytics: Boolean = true,
    val enableCrashReporting: Boolean = true,
    val shareUsageData: Boolean = false,
    val enableDebugMode: Boolean = false,
    val customUserAgent: String = "",
    val enableExperimentalFeatures: Boolean = false
)
