/*
 * Acts as a key handler for a channel list overlay, returning true when it consumes a key. Up and
 * down move a shared selected index and scroll the list to follow it. Center or enter reports the
 * highlighted channel and then closes the overlay, and back only closes it. Because the index
 * lives in a MutableState, changes made here reach whatever reads that state.
 */
package com.renvetia.tv.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import com.renvetia.tv.data.model.Channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChannelListKeyHandler(
    private val coroutineScope: CoroutineScope,
    private val channels: List<Channel>,
    private val onChannelSelected: (Channel) -> Unit,
    private val onDismiss: () -> Unit,
    private val selectedChannelIndex: MutableState<Int>,
    private val listState: LazyListState
) : (KeyEvent) -> Boolean {
    
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down is acted on, so key-up events fall through to false and each press moves
        // the selection once.
        if (event.type == KeyEventType.KeyDown) {
            return when (event.nativeKeyEvent.keyCode) {
                // Navigate up
                android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                    // Up and down return true even at either end of the list, so edge presses are
                    // still consumed.
                    if (selectedChannelIndex.value > 0) {
                        selectedChannelIndex.value--
                        // Scroll to ensure selected item is visible
                        coroutineScope.launch {
                            // Scrolls so the selection sits about three rows below the top,
                            // clamped at zero: index 5 scrolls to item 2, index 1 to item 0.
                            listState.animateScrollToItem((selectedChannelIndex.value - 3).coerceAtLeast(0))
                        }
                    }
                    true
                }
                // Navigate down
                android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // lastIndex is -1 for an empty list, so down never moves then.
                    if (selectedChannelIndex.value < channels.lastIndex) {
                        selectedChannelIndex.value++
                        // Scroll to ensure selected item is visible
                        coroutineScope.launch {
                            listState.animateScrollToItem((selectedChannelIndex.value - 3).coerceAtLeast(0))
                        }
                    }
                    true
                }
                // Select channel
                android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_ENTER -> {
                    onChannelSelected(channels[selectedChannelIndex.value])
                    onDismiss()
                    true
                }
                // Dismiss
                android.view.KeyEvent.KEYCODE_BACK -> {
                    onDismiss()
                    true
                }
                else -> false
            }
        }
        return false
    }
}
