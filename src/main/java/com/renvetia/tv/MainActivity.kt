/*
 * Loads the channel list, optionally narrowed to one category, and hands the first channel to the
 * player as soon as one is available. MainActivity applies the "filter_category" extra and starts
 * loading before composing, then renders MainScreen with auto-play on. MainScreen and
 * DirectLaunchScreen both observe the view model's filtered channels and loading flag, show a
 * spinner meanwhile, and call their callback with the first channel from a LaunchedEffect. Their
 * back handlers are disabled, so the exit dialog is never opened by the back key.
 */
package com.renvetia.tv

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvetia.tv.data.model.Channel
import com.renvetia.tv.service.UsageTrackingService
import com.renvetia.tv.ui.channels.ChannelListViewModel
import com.renvetia.tv.ui.components.ExitConfirmationDialog
import com.renvetia.tv.ui.player.PlayerActivity

/**
 * The launcher: loads the playlist and opens the player on the first channel. A notification may
 * hand it "filter_category", whose first channel then opens.
 */
class MainActivity : ComponentActivity() {

    /**
     * Created lazily on first access in onCreate and scoped to this activity, so the instance that
     * receives the category and load calls is the one passed into MainScreen.
     */
    private val channelListViewModel: ChannelListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before loading starts; with no extra the category selection is left untouched.
        intent.getStringExtra("filter_category")?.let { channelListViewModel.selectCategory(it) }
        channelListViewModel.loadChannelsWithFallback()
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                // The selection callback opens PlayerActivity with the chosen channel, then
                // finishes this activity so back from the player does not return to the spinner.
                MainScreen(
                    onChannelSelected = { channel ->
                        startActivity(Intent(this, PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_CHANNEL, channel))
                        finish()
                    },
                    autoPlayFirst = true,
                    onExitApp = { finish() },
                    channelListViewModel = channelListViewModel
                )
            }
        }
    }
}

@Composable
fun MainScreen(
    onChannelSelected: (Channel) -> Unit,
    autoPlayFirst: Boolean = false,
    onExitApp: () -> Unit,
    channelListViewModel: ChannelListViewModel = viewModel(),
) {
    // The initial empty list counts as "not loaded yet" in the check below, so the spinner shows
    // until the first real emission.
    val channels by channelListViewModel.filteredChannels.collectAsState(initial = emptyList())
    val isLoading by channelListViewModel.isLoading.collectAsState(initial = false)
    var showExitDialog by remember { mutableStateOf(false) }
    val usageTrackingService = remember { UsageTrackingService.getInstance() }

    // Back handler is disabled; when enabled it shows the exit confirmation dialog
    BackHandler(enabled = false) {
        showExitDialog = true
    }

    // With autoPlayFirst, open the first channel as soon as the channel list is available
    LaunchedEffect(channels) {
        // The effect restarts whenever the channel list changes; with auto-play, the first
        // non-empty list wins, e.g. [A, B] opens A.
        if (autoPlayFirst && channels.isNotEmpty()) {
            println("🚀 Auto-playing first channel: ${channels.first().name}")
            onChannelSelected(channels.first())
        }
    }

    // There is no separate empty state, so a load that ends with zero channels also keeps the
    // spinner on screen.
    if (isLoading || channels.isEmpty()) {
        // Simple loading screen
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                CircularProgressIndicator(
                    color = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "Loading channels...",
                    color = MaterialTheme.colorScheme.onBackground
                )
            }
        }
    }

    // Show exit confirmation dialog
    if (showExitDialog) {
        // Confirming calls onExitApp, which in MainActivity finishes the activity; dismissing only
        // clears the flag.
        ExitConfirmationDialog(
            onConfirm = {
                onExitApp()
            },
            onDismiss = { showExitDialog = false }
        )
    }
}

/**
 * Like MainScreen with auto-play always on, but the loading box stays visible even after channels
 * arrive, covering the moment before the callback navigates away.
 */
@Composable
fun DirectLaunchScreen(
    onChannelLoaded: (Channel) -> Unit,
    onExitApp: () -> Unit,
    channelListViewModel: ChannelListViewModel = viewModel(),
) {
    val channels by channelListViewModel.filteredChannels.collectAsState(initial = emptyList())
    val isLoading by channelListViewModel.isLoading.collectAsState(initial = false)
    var showExitDialog by remember { mutableStateOf(false) }

    // Back handler is disabled; when enabled it shows the exit confirmation dialog
    BackHandler(enabled = false) {
        showExitDialog = true
    }

    // No auto-play flag here: any non-empty list immediately triggers the callback with its first
    // channel.
    LaunchedEffect(channels) {
        if (channels.isNotEmpty()) {
            println("🚀 Direct launch - opening first channel: ${channels.first().name}")
            onChannelLoaded(channels.first())
        }
    }

    // Show loading while fetching first channel
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            CircularProgressIndicator(
                color = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Once loading ends the label changes, so a finished load reads "Starting player..."
            // while the callback runs.
            Text(
                text = if (isLoading) "Loading channels..." else "Starting player...",
                color = MaterialTheme.colorScheme.onBackground
            )
        }
    }

    // Show exit confirmation dialog
    if (showExitDialog) {
        ExitConfirmationDialog(
            onConfirm = onExitApp,
            onDismiss = { showExitDialog = false }
        )
    }
}
