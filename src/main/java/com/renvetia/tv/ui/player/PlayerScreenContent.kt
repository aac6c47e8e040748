/*
 * Renders full-screen video playback for a channel, with a buffering spinner, an error message, a
 * fading mini info bar and a channel list overlay drawn on top of the video. All playback and
 * channel state is read from PlayerViewModel flows, and user input is turned into calls back to
 * that view model. Input comes from remote key presses caught on the root Box, and from vertical
 * swipes, taps and double taps on the video surface. The Box draws its children in declaration
 * order, so the channel list overlay sits above everything else.
 */
package com.renvetia.tv.ui.player

import android.view.KeyEvent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.renvetia.tv.data.model.Channel
import kotlinx.coroutines.delay
import kotlin.math.abs

@Composable
fun PlayerScreenContent(
    channel: Channel,
    viewModel: PlayerViewModel,
    onBackPressed: () -> Unit
) {
    val context = LocalContext.current
    // Each collectAsState recomposes this screen whenever the matching view model flow emits.
    val playbackState by viewModel.playbackState.collectAsState()
    val showChannelList by viewModel.showChannelList.collectAsState()
    val availableChannels by viewModel.availableChannels.collectAsState()
    val currentChannel by viewModel.currentChannel.collectAsState()
    val currentChannelIndex by viewModel.currentChannelIndex.collectAsState()

    val focusRequester = remember { FocusRequester() }
    // Local UI state only: it is set to true after any channel change and cleared by the
    // three-second timer effect below.
    var showMiniInfoBar by remember { mutableStateOf(false) }
    // Filled in from the AndroidView update block, so it stays null until the PlayerView exists;
    // the focus effect is keyed on it.
    var playerViewRef by remember { mutableStateOf<PlayerView?>(null) }
    // Lets the long-lived key handler call the newest onBackPressed without rebuilding the
    // modifier chain.
    val latestOnBackPressed by rememberUpdatedState(onBackPressed)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusable()
            .onPreviewKeyEvent { keyEvent ->
                var handled = false
                
                // Only KeyDown acts, so one press changes the channel once; the matching KeyUp
                // falls through unhandled.
                if (keyEvent.type == KeyEventType.KeyDown) {
                    when (keyEvent.nativeKeyEvent.keyCode) {
                        // UP goes to the previous channel and DOWN to the next, and both flash the
                        // info bar.
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            viewModel.switchToPreviousChannel()
                            showMiniInfoBar = true
                            handled = true
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            viewModel.switchToNextChannel()
                            showMiniInfoBar = true
                            handled = true
                        }
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            viewModel.toggleChannelList()
                            handled = true
                        }
                        KeyEvent.KEYCODE_BACK -> {
                            latestOnBackPressed()
                            handled = true
                        }
                    }
                }
                // Because this is a preview handler on the root, returning true consumes the key
                // before any focused child, including the channel list overlay, receives it.
                handled
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Video player
        AndroidView(
            factory = {
                PlayerView(context).apply {
                    // The built-in controls are off because all input is handled here; FIT scales
                    // the video to fit the view while keeping its aspect ratio.
                    useController = false
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    // The view shares the view model's ExoPlayer, so playback is not owned by this
                    // composable.
                    player = viewModel.exoPlayer
                    isFocusable = true
                    isFocusableInTouchMode = true
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Vertical movement is summed across the whole drag and reset when it ends.
                    var totalDragY = 0f
                    detectDragGestures(
                        onDrag = { _, dragAmount ->
                            totalDragY += dragAmount.y
                        },
                        onDragEnd = {
                            if (abs(totalDragY) > 100f) {
                                // Downward drags are positive: a 150 px swipe down gives previous,
                                // -150 gives next, and a 90 px swipe stays below the 100 threshold
                                // and does nothing.
                                if (totalDragY > 0) {
                                    viewModel.switchToPreviousChannel()
                                } else {
                                    viewModel.switchToNextChannel()
                                }
                                showMiniInfoBar = true
                            }
                            totalDragY = 0f
                        }
                    )
                }
                .pointerInput(Unit) {
                    // Since a double-tap handler is present, a single tap acts only once the
                    // double-tap window has passed without a second tap.
                    detectTapGestures(
                        onTap = {
                            viewModel.toggleChannelList()
                        },
                        onDoubleTap = {
                            viewModel.toggleFullscreen()
                        }
                    )
                },
            update = { view -> playerViewRef = view }
        )

        // The update block runs after factory and sets playerViewRef, which triggers this effect
        // to give the view focus once it exists.
        LaunchedEffect(playerViewRef) {
            playerViewRef?.requestFocus()
        }

        // Waits 50 ms after the list opens so the overlay is composed and focusRequester is
        // attached, since requesting focus through an unattached requester fails.
        LaunchedEffect(showChannelList) {
            if (showChannelList) {
                delay(50)
                focusRequester.requestFocus()
            }
        }

        // Buffering indicator
        if (playbackState.isBuffering) {
            // The centered spinner is drawn over the video for as long as playbackState reports
            // buffering.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }

        // Mini info bar: number, logo, name
        AnimatedVisibility(
            visible = showMiniInfoBar,
            enter = fadeIn(tween(200)),
            exit = fadeOut(tween(200)),
            modifier = Modifier.align(Alignment.BottomStart)
        ) {
            Box(
                modifier = Modifier
                    .padding(12.dp)
                    .background(Color.Black.copy(alpha = 0.7f))
                    .padding(horizontal = 16.dp, vertical = 10.dp)
            ) {
                // The bar stays empty until the view model reports a current channel.
                currentChannel?.let { ch ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The index is zero-based, so index 0 is shown as channel 1.
                        Text(
                            text = "${currentChannelIndex + 1}",
                            color = Color.Green,
                            fontSize = 16.sp,
                            modifier = Modifier.padding(end = 8.dp)
                        )
                        AsyncImage(
                            model = ch.displayLogoUrl,
                            contentDescription = ch.displayName,
                            modifier = Modifier.size(32.dp)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = ch.displayName,
                            color = Color.White,
                            fontSize = 18.sp
                        )
                    }
                }
            }
        }

        // This effect is keyed on the flag, so setting it to true again while already true does
        // not restart the delay, and the bar hides three seconds after it first appeared.
        LaunchedEffect(showMiniInfoBar) {
            if (showMiniInfoBar) {
                delay(3000)
                showMiniInfoBar = false
            }
        }

        // Error display
        if (playbackState.hasError()) {
            // The error text is declared after the spinner, so it is drawn above the spinner when
            // both apply.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Error: ${playbackState.error}",
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 16.sp
                )
            }
        }

        // Channel list overlay
        AnimatedVisibility(
            visible = showChannelList,
            enter = fadeIn(tween(150)),
            exit = fadeOut(tween(150))
        ) {
            // Choosing a channel switches to it, closes the list and shows the info bar;
            // dismissing only closes the list and keeps the current channel.
            ChannelListOverlay(
                modifier = Modifier.fillMaxSize(),
                channels = availableChannels,
                currentChannelIndex = currentChannelIndex,
                onChannelSelected = { selectedChannel ->
                    viewModel.switchToSelectedChannel(selectedChannel)
                    viewModel.hideChannelList()
                    showMiniInfoBar = true
                },
                onDismiss = { viewModel.hideChannelList() },
                focusRequester = focusRequester
            )
        }
    }
}
