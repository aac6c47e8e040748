/*
 * Hosts full-screen playback of one channel. The activity takes a Channel straight from the Intent
 * or, failing that, loads the repository and matches an id, then hands the channel to
 * PlayerViewModel and sets the Compose content. The activity lifecycle pauses and resumes that
 * view model. Two composables wrap PlayerScreenContent, and the one the activity uses turns every
 * back press into an exit confirmation dialog driven by a boolean state the caller owns.
 */
package com.renvetia.tv.ui.player

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.IntentCompat
import androidx.lifecycle.lifecycleScope
import com.renvetia.tv.data.model.Channel
import com.renvetia.tv.data.repository.ChannelRepository
import com.renvetia.tv.ui.components.ExitConfirmationDialog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Plays the Channel in its Intent. Started from a notification with only "channel_id", it loads
 * the channel list as the app does and plays the channel with that id.
 */
class PlayerActivity : ComponentActivity() {

    private val viewModel: PlayerViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A full Channel passed under EXTRA_CHANNEL wins, and the id lookup below runs only when
        // that extra is absent.
        val channel = IntentCompat.getParcelableExtra(intent, EXTRA_CHANNEL, Channel::class.java)
        if (channel != null) {
            play(channel)
        } else {
            val channelId = intent.getStringExtra("channel_id")
            // The repository load suspends, so no content is set until the coroutine reaches play.
            lifecycleScope.launch {
                val repository = ChannelRepository()
                repository.loadChannelsWithFallback()
                val channels = repository.channels.first()
                // If no channel matches the id, or the id is missing, the first loaded channel
                // plays instead.
                play(channels.firstOrNull { it.id == channelId } ?: channels.first())
            }
        }
    }

    private fun play(channel: Channel) {
        // The player is prepared before the UI is set, so the screen first composes against an
        // initialized view model.
        viewModel.initializePlayer(this, channel)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                // The dialog flag uses remember rather than rememberSaveable, so it starts as
                // false again if the activity is recreated.
                PlayerScreenWithExitConfirmation(
                    channel = channel,
                    viewModel = viewModel,
                    onExitApp = { finish() },
                    showExitDialogState = remember { mutableStateOf(false) }
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume so playback stops whenever the activity leaves the foreground.
        viewModel.pausePlayer()
    }

    override fun onResume() {
        super.onResume()
        viewModel.resumePlayer()
    }

    companion object {
        const val EXTRA_CHANNEL = "channel"
    }
}

@Composable
fun PlayerScreen(
    channel: Channel,
    viewModel: PlayerViewModel,
    onBackPressed: () -> Unit
) {
    val context = LocalContext.current

    // Nothing to release when the screen leaves composition
    DisposableEffect(context) {
        onDispose {
        }
    }

    // Unlike the wrapper below, back here calls onBackPressed directly with no confirmation.
    PlayerScreenContent(
        channel = channel,
        viewModel = viewModel,
        onBackPressed = onBackPressed
    )
}

@Composable
fun PlayerScreenWithExitConfirmation(
    channel: Channel,
    viewModel: PlayerViewModel,
    onExitApp: () -> Unit,
    showExitDialogState: MutableState<Boolean>
) {
    // Handle hardware back button
    BackHandler {
        // Hardware back and the on-screen back path only raise the flag, and the app exits only
        // through the dialog's confirm.
        showExitDialogState.value = true
    }

    PlayerScreenContent(
        channel = channel,
        viewModel = viewModel,
        onBackPressed = { showExitDialogState.value = true }
    )

    // Custom exit confirmation dialog
    if (showExitDialogState.value) {
        // Dismiss clears the flag so the next back press shows the dialog again, while confirm
        // calls onExitApp, which the activity maps to finish.
        ExitConfirmationDialog(
            onConfirm = { onExitApp() },
            onDismiss = { showExitDialogState.value = false }
        )
    }
}
