/*
 * Builds the Player section of a lazy settings list, with switches for auto play, auto-hiding
 * controls, hardware acceleration and remembering the last channel, plus a dropdown for the hide
 * delay. Each handler first writes a copy of AppSettings with one changed field into the shared
 * MutableState. It then hands that updated value to onSettingsChanged, so the callback and the
 * next recomposition see the same settings.
 */
package com.renvetia.tv.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.renvetia.tv.data.model.AppSettings
import com.renvetia.tv.data.model.DefaultSettings

@Composable
fun LazyItemScope.PlayerSectionItem(currentSettings: MutableState<AppSettings>, onSettingsChanged: (AppSettings) -> Unit) {
    SettingsSection(
        title = "Player",
        icon = Icons.Default.PlayArrow
    ) {
        // Because copy replaces only the named field, toggling one switch leaves every other
        // setting as it was.
        SettingsSwitch(
            title = "Auto Play",
            description = "Automatically start playing when channel is selected",
            checked = currentSettings.value.autoPlay,
            onCheckedChange = { autoPlay ->
                currentSettings.value = currentSettings.value.copy(autoPlay = autoPlay)
                onSettingsChanged(currentSettings.value)
            }
        )

        SettingsSwitch(
            title = "Auto Hide Controls",
            description = "Automatically hide player controls",
            checked = currentSettings.value.autoHideControls,
            onCheckedChange = { autoHide ->
                currentSettings.value = currentSettings.value.copy(autoHideControls = autoHide)
                onSettingsChanged(currentSettings.value)
            }
        )

        // This check runs again on each recomposition, so turning the switch above off removes the
        // delay dropdown at once. The stored controlsHideDelay keeps its value and shows again
        // when the switch is turned back on.
        if (currentSettings.value.autoHideControls) {
            // Each option pairs a label with its raw value, for example 5000 becomes ("5s", 5000).
            // The selection is matched and stored by that raw value, not by the label.
            SettingsDropdown(
                title = "Controls Hide Delay",
                description = "Time before controls hide automatically",
                options = DefaultSettings.controlsDelayOptions.map { "${it / 1000}s" to it },
                selectedOption = currentSettings.value.controlsHideDelay,
                onOptionSelected = { delay ->
                    currentSettings.value = currentSettings.value.copy(controlsHideDelay = delay)
                    onSettingsChanged(currentSettings.value)
                }
            )
        }

        SettingsSwitch(
            title = "Hardware Acceleration",
            description = "Use hardware acceleration for video decoding",
            checked = currentSettings.value.enableHardwareAcceleration,
            onCheckedChange = { enabled ->
                currentSettings.value = currentSettings.value.copy(enableHardwareAcceleration = enabled)
                onSettingsChanged(currentSettings.value)
            }
        )

        // As with the switches above, this only updates the stored flag and reports it.
        SettingsSwitch(
            title = "Remember Last Channel",
            description = "Resume from the last watched channel",
            checked = currentSettings.value.rememberLastChannel,
            onCheckedChange = { remember ->
                currentSettings.value = currentSettings.value.copy(rememberLastChannel = remember)
                onSettingsChanged(currentSettings.value)
            }
        )
    }
}
