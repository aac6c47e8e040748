/*
 * Keeps the app's user settings in a private SharedPreferences file and exposes them as an
 * observable StateFlow of AppSettings. At construction every key is read once into the flow, and
 * afterwards the flow's value is the only copy the other methods consult. Each change enters
 * through updateSettings, which publishes the new object and then writes every persisted field
 * back. Reset reuses that same path, and export and the getters only read the current snapshot.
 */
package com.renvetia.tv.ui.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvetia.tv.data.model.AppSettings
import com.renvetia.tv.data.model.DefaultSettings
import com.renvetia.tv.data.model.ViewMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The Context is held for the lifetime of the ViewModel and is used here only to open the
 * preferences file.
 */
class SettingsViewModel(private val context: Context) : ViewModel() {
    
    /**
     * This must stay declared above _settings, because Kotlin runs property initializers in order
     * and loadSettings reads this field while _settings is being built.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        "app_settings", Context.MODE_PRIVATE
    )
    
    /**
     * Seeded synchronously with the stored values, so collectors never see an empty or placeholder
     * state.
     */
    private val _settings = MutableStateFlow(loadSettings())
    /**
     * A read-only view, so outside code can observe changes but only this class can replace the
     * value.
     */
    val settings: StateFlow<AppSettings> = _settings.asStateFlow()
    
    /**
     * Each literal here is the fallback for a missing key only, so a stored value always wins. For
     * example, an absent grid_columns gives 4, while a stored 6 gives 6. Key strings must match
     * those in saveSettings exactly, or a saved value is silently replaced by its default on the
     * next load.
     */
    private fun loadSettings(): AppSettings {
        // ViewMode.valueOf throws IllegalArgumentException when the stored name matches no
        // constant, so renaming a ViewMode constant affects values already on disk. The favorite
        // categories come back from a Set, so their list order is not kept across a save and load.
        return AppSettings(
            defaultViewMode = ViewMode.valueOf(
                sharedPreferences.getString("default_view_mode", ViewMode.GRID.name) ?: ViewMode.GRID.name
            ),
            defaultSortOption = sharedPreferences.getString("default_sort_option", "NAME_ASC") ?: "NAME_ASC",
            showChannelLogos = sharedPreferences.getBoolean("show_channel_logos", true),
            showChannelCategories = sharedPreferences.getBoolean("show_channel_categories", true),
            gridColumns = sharedPreferences.getInt("grid_columns", 4),
            autoPlay = sharedPreferences.getBoolean("auto_play", true),
            autoHideControls = sharedPreferences.getBoolean("auto_hide_controls", true),
            controlsHideDelay = sharedPreferences.getLong("controls_hide_delay", 3000L),
            defaultVolume = sharedPreferences.getFloat("default_volume", 1.0f),
            defaultBrightness = sharedPreferences.getFloat("default_brightness", 0.5f),
            preferredQuality = sharedPreferences.getString("preferred_quality", "AUTO") ?: "AUTO",
            enableSubtitles = sharedPreferences.getBoolean("enable_subtitles", false),
            subtitleLanguage = sharedPreferences.getString("subtitle_language", "en") ?: "en",
            bufferSize = sharedPreferences.getInt("buffer_size", 15000),
            enableHardwareAcceleration = sharedPreferences.getBoolean("enable_hardware_acceleration", true),
            rememberLastChannel = sharedPreferences.getBoolean("remember_last_channel", true),
            rememberLastPosition = sharedPreferences.getBoolean("remember_last_position", false),
            enableNotifications = sharedPreferences.getBoolean("enable_notifications", true),
            notifyOnNewChannels = sharedPreferences.getBoolean("notify_on_new_channels", true),
            notifyOnUpdates = sharedPreferences.getBoolean("notify_on_updates", true),
            favoriteCategories = sharedPreferences.getStringSet("favorite_categories", setOf("News", "Entertainment", "Sports"))?.toList() ?: listOf("News", "Entertainment", "Sports"),
            connectionTimeout = sharedPreferences.getInt("connection_timeout", 30000),
            retryAttempts = sharedPreferences.getInt("retry_attempts", 3),
            enableCaching = sharedPreferences.getBoolean("enable_caching", true),
            cacheSize = sharedPreferences.getInt("cache_size", 50),
            autoRefreshInterval = sharedPreferences.getLong("auto_refresh_interval", 3600000L),
            enableAnalytics = sharedPreferences.getBoolean("enable_analytics", true),
            enableCrashReporting = sharedPreferences.getBoolean("enable_crash_reporting", true),
            shareUsageData = sharedPreferences.getBoolean("share_usage_data", false),
            enableDebugMode = sharedPreferences.getBoolean("enable_debug_mode", false),
            customUserAgent = sharedPreferences.getString("custom_user_agent", "") ?: "",
            enableExperimentalFeatures = sharedPreferences.getBoolean("enable_experimental_features", false)
        )
    }
    
    /**
     * Publishes before persisting, so observers update immediately while the disk write follows.
     */
    fun updateSettings(newSettings: AppSettings) {
        // Runs on viewModelScope, so the update is dropped if the ViewModel has already been
        // cleared before the coroutine starts.
        viewModelScope.launch {
            _settings.value = newSettings
            saveSettings(newSettings)
        }
    }
    
    /**
     * All fields go into one editor and are committed together, so a reader never sees half of an
     * update.
     */
    private fun saveSettings(settings: AppSettings) {
        sharedPreferences.edit().apply {
            putString("default_view_mode", settings.defaultViewMode.name)
            putString("default_sort_option", settings.defaultSortOption)
            putBoolean("show_channel_logos", settings.showChannelLogos)
            putBoolean("show_channel_categories", settings.showChannelCategories)
            putInt("grid_columns", settings.gridColumns)
            putBoolean("auto_play", settings.autoPlay)
            putBoolean("auto_hide_controls", settings.autoHideControls)
            putLong("controls_hide_delay", settings.controlsHideDelay)
            putFloat("default_volume", settings.defaultVolume)
            putFloat("default_brightness", settings.defaultBrightness)
            putString("preferred_quality", settings.preferredQuality)
            putBoolean("enable_subtitles", settings.enableSubtitles)
            putString("subtitle_language", settings.subtitleLanguage)
            putInt("buffer_size", settings.bufferSize)
            putBoolean("enable_hardware_acceleration", settings.enableHardwareAcceleration)
            putBoolean("remember_last_channel", settings.rememberLastChannel)
            putBoolean("remember_last_position", settings.rememberLastPosition)
            putBoolean("enable_notifications", settings.enableNotifications)
            putBoolean("notify_on_new_channels", settings.notifyOnNewChannels)
            putBoolean("notify_on_updates", settings.notifyOnUpdates)
            // Converting to a Set removes duplicates, so a list of News, News, Sports is stored as
            // two entries.
            putStringSet("favorite_categories", settings.favoriteCategories.toSet())
            putInt("connection_timeout", settings.connectionTimeout)
            putInt("retry_attempts", settings.retryAttempts)
            putBoolean("enable_caching", settings.enableCaching)
            putInt("cache_size", settings.cacheSize)
            putLong("auto_refresh_interval", settings.autoRefreshInterval)
            putBoolean("enable_analytics", settings.enableAnalytics)
            putBoolean("enable_crash_reporting", settings.enableCrashReporting)
            putBoolean("share_usage_data", settings.shareUsageData)
            putBoolean("enable_debug_mode", settings.enableDebugMode)
            putString("custom_user_agent", settings.customUserAgent)
            putBoolean("enable_experimental_features", settings.enableExperimentalFeatures)
            // apply() updates the in-memory preferences at once and writes to disk asynchronously
            // without reporting failure.
            apply()
        }
    }
    
    /**
     * Routed through updateSettings so the defaults are both shown to observers and persisted,
     * overwriting every stored key.
     */
    fun resetToDefaults() {
        val defaultSettings = DefaultSettings.default
        updateSettings(defaultSettings)
    }
    
    /**
     * Produces INI-style text with bracketed section headers and key=value lines, using the same
     * key names as the preferences file. It covers only a subset of the fields. Volume,
     * brightness, subtitles, buffer, cache size, refresh interval, privacy flags, debug mode and
     * user agent are not written.
     */
    fun exportSettings(): String {
        // A single snapshot is read, so every line reflects the same settings even if an update
        // lands during the build.
        val currentSettings = _settings.value
        // Note: We don't export actual streaming URLs for privacy reasons
        return buildString {
            appendLine("# ALL CHANNELS App Settings Export")
            // The value is raw epoch milliseconds, not a formatted date.
            appendLine("# Generated on ${System.currentTimeMillis()}")
            appendLine("# Note: Streaming URLs excluded for privacy")
            appendLine()
            appendLine("[Display]")
            appendLine("default_view_mode=${currentSettings.defaultViewMode.name}")
            appendLine("default_sort_option=${currentSettings.defaultSortOption}")
            appendLine("show_channel_logos=${currentSettings.showChannelLogos}")
            appendLine("show_channel_categories=${currentSettings.showChannelCategories}")
            appendLine("grid_columns=${currentSettings.gridColumns}")
            appendLine()
            appendLine("[Player]")
            appendLine("auto_play=${currentSettings.autoPlay}")
            appendLine("auto_hide_controls=${currentSettings.autoHideControls}")
            appendLine("controls_hide_delay=${currentSettings.controlsHideDelay}")
            appendLine("preferred_quality=${currentSettings.preferredQuality}")
            appendLine("enable_hardware_acceleration=${currentSettings.enableHardwareAcceleration}")
            appendLine("remember_last_channel=${currentSettings.rememberLastChannel}")
            appendLine()
            appendLine("[Connection]")
            appendLine("connection_timeout=${currentSettings.connectionTimeout}")
            appendLine("retry_attempts=${currentSettings.retryAttempts}")
            appendLine("enable_caching=${currentSettings.enableCaching}")
            appendLine()
            appendLine("[Notifications]")
            appendLine("enable_notifications=${currentSettings.enableNotifications}")
            appendLine("notify_on_new_channels=${currentSettings.notifyOnNewChannels}")
            appendLine("notify_on_updates=${currentSettings.notifyOnUpdates}")
            // The list is flattened with commas and no escaping, so a category containing a comma
            // would split into two when read back, for example News,Sports.
            appendLine("favorite_categories=${currentSettings.favoriteCategories.joinToString(",")}")
            appendLine()
            appendLine("[Privacy]")
            // A constant line that does not depend on any field of the current settings.
            appendLine("playlist_configured=true")
            appendLine("# Actual URLs are stored securely and not exported")
        }
    }

    
    /**
     * This and the getters below return the current value once and do not follow later changes, so
     * UI that must react should collect settings instead.
     */
    fun getViewMode(): ViewMode {
        return _settings.value.defaultViewMode
    }
    
    fun getSortOption(): String {
        return _settings.value.defaultSortOption
    }
    
    fun getGridColumns(): Int {
        return _settings.value.gridColumns
    }
    
    fun isAutoPlayEnabled(): Boolean {
        return _settings.value.autoPlay
    }
    
    fun isHardwareAccelerationEnabled(): Boolean {
        return _settings.value.enableHardwareAcceleration
    }
    
    fun getConnectionTimeout(): Int {
        return _settings.value.connectionTimeout
    }
    
    fun getRetryAttempts(): Int {
        return _settings.value.retryAttempts
    }
    
    fun isCachingEnabled(): Boolean {
        return _settings.value.enableCaching
    }
    
    fun areNotificationsEnabled(): Boolean {
        return _settings.value.enableNotifications
    }

}
