/*
 * Renders the Display group of the settings screen inside a lazy list: a view-mode dropdown, a
 * grid-columns slider and two switches. Each control reads the shared currentSettings state,
 * writes back a copy of AppSettings with one field changed, then passes that value to
 * onSettingsChanged. Since the state is written first, the callback receives the updated settings.
 * The slider appears only while the default view mode is GRID.
 */
package com.renvetia.tv.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.renvetia.tv.data.model.AppSettings
import com.renvetia.tv.data.model.ViewMode

/**
 * Keeps no settings of its own: the caller owns both the state and the callback, so edits here
 * show up wherever the same MutableState is read.
 */
internal class SettingsDisplayItem(
    private val onSettingsChanged: (AppSettings) -> Unit,
    private val currentSettings: MutableState<AppSettings> )
{
    @Composable
    fun LazyItemScope.Content() {
        SettingsSection(
            title = "Display",
            icon = Icons.Filled.Settings
        ) {
            // Default View Mode
            val viewMode = currentSettings.value.defaultViewMode
            // Each pair links a label shown to the user with the ViewMode it selects.
            val viewModeOptions = listOf("Grid" to ViewMode.GRID, "List" to ViewMode.LIST)

            SettingsDropdown(
                title = "Default View Mode",
                description = "Choose how channels are displayed",
                selectedOption = viewMode,
                options = viewModeOptions,
                onOptionSelected = { selectedViewMode ->
                    currentSettings.value = currentSettings.value.copy(defaultViewMode = selectedViewMode)
                    onSettingsChanged(currentSettings.value)
                }
            )

            // Grid Columns
            if (currentSettings.value.defaultViewMode == ViewMode.GRID) {
                // Choosing List hides this slider but keeps gridColumns unchanged, so the earlier
                // count returns when Grid is chosen again.
                val columns = currentSettings.value.gridColumns
                // A range of 2 to 6 with 3 steps gives five stops (2, 3, 4, 5 and 6), and toInt
                // turns the chosen Float into the column count.
                SettingsSlider(
                    title = "Grid Columns",
                    description = "Number of columns in grid view",
                    value = columns.toFloat(),
                    valueRange = 2f..6f,
                    steps = 3,
                    onValueChange = { newValue ->
                        currentSettings.value = currentSettings.value.copy(gridColumns = newValue.toInt())
                        onSettingsChanged(currentSettings.value)
                    }
                )
            }

            // Show Channel Logos
            val showLogos = currentSettings.value.showChannelLogos
            SettingsSwitch(
                title = "Show Channel Logos",
                description = "Display channel logos in the list",
                checked = showLogos,
                onCheckedChange = { enabled ->
                    currentSettings.value = currentSettings.value.copy(showChannelLogos = enabled)
                    onSettingsChanged(currentSettings.value)
                }
            )

            // Show Categories
            val showCategories = currentSettings.value.showChannelCategories
            SettingsSwitch(
                title = "Show Categories",
                description = "Display channel categories",
                checked = showCategories,
                onCheckedChange = { enabled ->
                    currentSettings.value = currentSettings.value.copy(showChannelCategories = enabled)
                    onSettingsChanged(currentSettings.value)
                }
            )
        }
    }
}
