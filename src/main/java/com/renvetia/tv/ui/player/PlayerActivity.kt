package com.renvetia.tv.ui.player

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import com.renvetia.tv.data.model.Channel
import com.renvetia.tv.ui.components.ExitConfirmationDialog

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
        // This handler consumes back presses while composed, so the system never closes the screen
        // directly.
        showExitDialogState.value = true
    }

    // Routes the in-screen back action to the same dialog as the hardware key, so neither path
    // leaves without confirmation.
    PlayerScreenContent(
        channel = channel,
        viewModel = viewModel,
        onBackPressed = { showExitDialogState.value = true }
    )

    // Custom exit confirmation dialog
    if (showExitDialogState.value) {
        // Exit leaves the flag set; only cancel clears it.
        ExitConfirmationDialog(
            onExit = { onExitApp() },
            onCancel = { showExitDialogState.value = false }
        )
    }
}
