/*
 * Renders the network settings into the caller's column: a timeout slider in seconds, a
 * retry-count slider and a caching switch. Each control reads the shared MutableState; on change
 * it stores a copy with one new field, then passes that same value to onSettingsChanged.
 */
package com.renvetia.tv.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.renvetia.tv.data.model.AppSettings

@Composable
fun ColumnScope.NetworkSectionContent(currentSettings: MutableState<AppSettings>, onSettingsChanged: (AppSettings) -> Unit) {
    // Timeout is stored in milliseconds but shown in seconds, so 30000 becomes 30f, and a slider
    // value of 45f writes back 45000. The integer division drops any remainder, so 15500 is shown
    // as 15.
    SettingsSlider(
        title = "Connection Timeout",
        description = "Timeout for network connections (seconds)",
        value = (currentSettings.value.connectionTimeout / 1000).toFloat(),
        valueRange = 10f..60f,
        steps = 9,
        onValueChange = { timeout ->
            currentSettings.value = currentSettings.value.copy(connectionTimeout = (timeout * 1000).toInt())
            onSettingsChanged(currentSettings.value)
        }
    )

    // toInt truncates rather than rounds, so a value of 2.9f would store 2 retries.
    SettingsSlider(
        title = "Retry Attempts",
        description = "Number of retry attempts for failed connections",
        value = currentSettings.value.retryAttempts.toFloat(),
        valueRange = 1f..5f,
        steps = 3,
        onValueChange = { retries ->
            currentSettings.value = currentSettings.value.copy(retryAttempts = retries.toInt())
            onSettingsChanged(currentSettings.value)
        }
    )

    SettingsSwitch(
        title = "Enable Caching",
        description = "Cache channel data for faster loading",
        checked = currentSettings.value.enableCaching,
        onCheckedChange = { enabled ->
            currentSettings.value = currentSettings.value.copy(enableCaching = enabled)
            onSettingsChanged(currentSettings.value)
        }
    )
}
