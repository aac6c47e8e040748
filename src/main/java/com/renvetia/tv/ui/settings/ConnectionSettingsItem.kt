/*
 * Renders the Connection entry of the settings list as a titled section whose body is
 * NetworkSectionContent, given this item's settings state and change callback.
 */
package com.renvetia.tv.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.renvetia.tv.data.model.AppSettings

class ConnectionSettingsItem(
    private val onSettingsChanged: (AppSettings) -> Unit,
    private val currentSettings: MutableState<AppSettings>
) {
    @Composable
    fun LazyItemScope.Content() {
        SettingsSection(
            title = "Connection",
            icon = Icons.Default.Settings
        ) {
            // Both are passed through unchanged, so edits made there update the same state this
            // item holds.
            NetworkSectionContent(
                onSettingsChanged = onSettingsChanged,
                currentSettings = currentSettings
            )
        }
    }
}
