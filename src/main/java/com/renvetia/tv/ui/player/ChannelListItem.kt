/*
 * Renders one row of a lazy channel list. It looks up the channel at the given index and passes
 * it, with its one-based number and whether it matches the shared selected index, to
 * ChannelOverlayItem. A click writes this row's index back into that shared state.
 */
package com.renvetia.tv.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.renvetia.tv.data.model.Channel

// Extensão para o LazyItemScope que renderiza um canal
@Composable
internal fun LazyItemScope.ChannelListItem(
    index: Int,
    channels: List<Channel>,
    selectedChannelIndex: MutableState<Int>
) {
    val channel = channels[index]
    val channelNumber = index + 1 // Começar em 1 em vez de 0
    val isSelected = index == selectedChannelIndex.value
    
    // Remembered per index, so the click lambda is rebuilt only when the row's index changes.
    val onClickLambda = remember(index) { 
        { 
            selectedChannelIndex.value = index
        } 
    }
    
    ChannelOverlayItem(
        channel = channel,
        channelNumber = channelNumber,
        isSelected = isSelected,
        onClick = onClickLambda
    )
}
