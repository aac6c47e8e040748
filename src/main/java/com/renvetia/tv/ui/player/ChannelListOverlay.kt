package com.renvetia.tv.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.renvetia.tv.data.model.Channel

/**
 * The player's onPreviewKeyEvent takes DPAD and Back keys before any child of its window, so the
 * list lives in a Dialog, a window of its own whose keys go to ChannelListKeyHandler.
 */
@Composable
fun ChannelListOverlay(
    modifier: Modifier,
    channels: List<Channel>,
    currentChannelIndex: Int,
    onChannelSelected: (Channel) -> Unit,
    onDismiss: () -> Unit,
    focusRequester: FocusRequester
) {
    val selectedChannelIndex = remember { mutableIntStateOf(currentChannelIndex) }
    val listState = rememberLazyListState((currentChannelIndex - 3).coerceAtLeast(0))
    val coroutineScope = rememberCoroutineScope()
    val keyHandler = remember(channels) {
        ChannelListKeyHandler(coroutineScope, channels, onChannelSelected, onDismiss, selectedChannelIndex, listState)
    }

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        LazyColumn(
            state = listState,
            modifier = modifier
                .background(Color.Black.copy(alpha = 0.85f))
                .focusRequester(focusRequester)
                .onKeyEvent(keyHandler)
                .focusable()
        ) {
            items(channels.size) { index ->
                ChannelListItem(index, channels, selectedChannelIndex)
            }
        }
    }
}

@Composable
fun ChannelOverlayItem(
    channel: Channel,
    channelNumber: Int,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelected) MaterialTheme.colorScheme.primary.copy(alpha = 0.5f) else Color.Transparent)
            .selectable(selected = isSelected, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "$channelNumber",
            color = Color.Green,
            fontSize = 16.sp,
            modifier = Modifier.width(40.dp)
        )
        AsyncImage(
            model = channel.displayLogoUrl,
            contentDescription = channel.displayName,
            modifier = Modifier.size(32.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = channel.displayName,
            color = Color.White,
            fontSize = 16.sp
        )
    }
}
