/*
 * Renders the Notifications section of the settings list as a master switch followed by two topic
 * switches. Each toggle copies the current AppSettings with one field changed, writes that copy
 * back into the shared MutableState and then hands it to onSettingsChanged. Writing the state
 * makes Compose recompose this content, which is how the topic switches appear or disappear when
 * the master switch flips.
 */
package com.renvetia.tv.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.renvetia.tv.data.model.AppSettings

class NotificationsSettingsItem(
    private val onSettingsChanged: (AppSettings) -> Unit,
    private val currentSettings: MutableState<AppSettings>
) {
    @Composable
    fun LazyItemScope.Content() {
        SettingsSection(
            title = "Notifications",
            icon = Icons.Default.Notifications
        ) {
            val enableNotifications = currentSettings.value.enableNotifications

            // The state is assigned before onSettingsChanged runs, so the callback receives the
            // updated copy; swapping the two lines would report the old settings.
            SettingsSwitch(
                title = "Enable Notifications",
                description = "Receive app notifications",
                checked = enableNotifications,
                onCheckedChange = { newValue ->
                    currentSettings.value = currentSettings.value.copy(enableNotifications = newValue)
                    onSettingsChanged(currentSettings.value)
                }
            )

            // The per-topic switches are only shown while notifications are enabled
            if (currentSettings.value.enableNotifications) {
                // Turning the master switch off only hides these switches, while
                // notifyOnNewChannels and notifyOnUpdates keep their stored values and come back
                // unchanged when notifications are re-enabled.
                val notifyOnNewChannels = currentSettings.value.notifyOnNewChannels

                SettingsSwitch(
                    title = "New Channels",
                    description = "Notify when new channels are added",
                    checked = notifyOnNewChannels,
                    onCheckedChange = { newValue ->
                        currentSettings.value = currentSettings.value.copy(notifyOnNewChannels = newValue)
                        onSettingsChanged(currentSettings.value)
                    }
                )

                val notifyOnUpdates = currentSettings.value.notifyOnUpdates

                SettingsSwitch(
                    title = "App Updates",
                    description = "Notify about app updates",
                    checked = notifyOnUpdates,
                    onCheckedChange = { newValue ->
                        currentSettings.value = currentSettings.value.copy(notifyOnUpdates = newValue)
                        onSettingsChanged(currentSettings.value)
                    }
                )
            }
        }
    }
}
