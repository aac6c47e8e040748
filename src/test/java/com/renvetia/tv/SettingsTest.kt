package com.renvetia.tv

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import com.renvetia.tv.Screen.texts
import com.renvetia.tv.data.model.DefaultSettings
import com.renvetia.tv.data.model.ViewMode
import com.renvetia.tv.host.AppHost
import com.renvetia.tv.ui.settings.SettingsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 9: the settings entry and the view model behind it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
class SettingsTest {
    private val prefs get() = AppHost.app.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    private fun open() = AppHost.launch(Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(AppHost.app.packageName))

    private fun toggle(label: String) = Screen.tap(Screen.after(label, SemanticsProperties.ToggleableState))

    private fun isOn(label: String) =
        Screen.after(label, SemanticsProperties.ToggleableState).config[SemanticsProperties.ToggleableState] == ToggleableState.On

    @Test
    fun settingsEntryShowsEverySectionAndEachControlSavesAndShowsAgain() {
        open()
        assertTrue(texts().containsAll(listOf("Display", "Player", "Connection", "Notifications", "Grid", "4", "3s", "30")))
        Screen.after("Grid Columns", SemanticsActions.SetProgress).config[SemanticsActions.SetProgress].action!!(5f)
        toggle("Show Channel Logos")
        toggle("Enable Notifications")
        Screen.tap("Grid")
        Screen.tap("List")
        AppHost.settle()
        assertEquals(5, prefs.getInt("grid_columns", 0))
        assertFalse(prefs.getBoolean("show_channel_logos", true))
        assertFalse(prefs.getBoolean("enable_notifications", true))
        assertEquals("LIST", prefs.getString("default_view_mode", null))

        open()
        assertTrue("List" in texts())
        assertFalse("Grid Columns" in texts())
        assertFalse(isOn("Show Channel Logos"))
        assertFalse("New Channels" in texts())
    }

    @Test
    fun viewModelSavesLoadsResetsAndExports() {
        val viewModel = SettingsViewModel(AppHost.app)
        val changed = viewModel.settings.value.copy(defaultViewMode = ViewMode.LIST, gridColumns = 6, controlsHideDelay = 10000L,
            favoriteCategories = listOf("Kids"), defaultVolume = 0.3f, customUserAgent = "agent")
        viewModel.updateSettings(changed)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(changed, SettingsViewModel(AppHost.app).settings.value)
        assertEquals(6, viewModel.getGridColumns())

        val export = viewModel.exportSettings()
        assertTrue(export.lines().containsAll(listOf("[Display]", "default_view_mode=LIST", "grid_columns=6", "controls_hide_delay=10000", "favorite_categories=Kids")))
        assertFalse(export.contains("agent"))

        viewModel.resetToDefaults()
        shadowOf(Looper.getMainLooper()).idle()
        // favourite categories are stored as a set: their order may change
        val loaded = SettingsViewModel(AppHost.app).settings.value
        assertEquals(DefaultSettings.default.favoriteCategories.toSet(), loaded.favoriteCategories.toSet())
        assertEquals(DefaultSettings.default, loaded.copy(favoriteCategories = DefaultSettings.default.favoriteCategories))
    }
}
