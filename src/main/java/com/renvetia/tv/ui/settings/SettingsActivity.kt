package com.renvetia.tv.ui.settings

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

/** The app's settings entry (APPLICATION_PREFERENCES). */
class SettingsActivity : ComponentActivity() {

    private val settingsViewModel: SettingsViewModel by viewModels {
        viewModelFactory { initializer { SettingsViewModel(applicationContext) } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                SettingsScreen(settingsViewModel)
            }
        }
    }
}

/** The four sections share one settings state; every change goes to updateSettings. */
@Composable
fun SettingsScreen(viewModel: SettingsViewModel) {
    val currentSettings = remember { mutableStateOf(viewModel.settings.value) }
    val onSettingsChanged = viewModel::updateSettings
    val display = remember { SettingsDisplayItem(onSettingsChanged, currentSettings) }
    val connection = remember { ConnectionSettingsItem(onSettingsChanged, currentSettings) }
    val notifications = remember { NotificationsSettingsItem(onSettingsChanged, currentSettings) }

    Surface(modifier = Modifier.fillMaxSize()) {
        LazyColumn {
            item { with(display) { Content() } }
            item { PlayerSectionItem(currentSettings, onSettingsChanged) }
            item { with(connection) { Content() } }
            item { with(notifications) { Content() } }
        }
    }
}
