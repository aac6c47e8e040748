/*
 * Keeps one ExoPlayer for a live-channel screen and exposes its state as StateFlows for the UI.
 * initializePlayer builds the player, starts the default channel and then loads the channel list
 * in a coroutine, and the list later drives next, previous and direct switching through
 * playChannel. The internal index is the position used for switching, and it must be set before
 * playChannel, which publishes it along with the channel. Player callbacks feed
 * updatePlaybackState and onPlayerError, which merge into a single PlaybackState. releasePlayer,
 * also called from onCleared, drops the player so later play calls do nothing.
 */
package com.renvetia.tv.ui.player

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.renvetia.tv.data.model.Channel
import com.renvetia.tv.data.model.PlaybackState
import com.renvetia.tv.data.repository.ChannelRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PlayerViewModel : ViewModel() {

    /**
     * Holds the application context rather than the caller's, so the ViewModel never keeps a
     * shorter-lived context such as an Activity.
     */
    private var appContext: Context? = null
    /**
     * Readable so a view can attach to it; null before initialization and after releasePlayer.
     */
    var exoPlayer: ExoPlayer? = null
        private set
    private val channelRepository = ChannelRepository()
    private var allChannels = listOf<Channel>()
    /**
     * Position in allChannels used by the switch methods; it is kept separate from the published
     * index flow and is copied into it by playChannel.
     */
    private var _currentChannelIndexInternal = 0
    private var _currentChannelInternal: Channel? = null

    /**
     * Calling this again replaces the old player and starts another channel-loading coroutine.
     */
    fun initializePlayer(context: Context, defaultChannel: Channel) {
        // Release any previously held player instance
        releasePlayer()
        appContext = context.applicationContext

        // Player with short buffer durations
        try {
            // DefaultLoadControl requires both playback thresholds to be no larger than the
            // minimum buffer, and the minimum no larger than the maximum; here 500 and 1000 are at
            // most 1000, and 1000 is at most 5000.
            exoPlayer = ExoPlayer.Builder(context)
                .setLoadControl(
                    DefaultLoadControl.Builder()
                        .setBufferDurationsMs(
                            1000, // min buffer (ms)
                            5000, // max buffer (ms)
                            500, // buffer for playback (ms)
                            1000 // buffer for playback after rebuffer (ms)
                        )
                        .build()
                )
                .build()
                .apply {
                    // The listener is a property, so it is already initialized here even though it
                    // is declared further down.
                    addListener(playerListener)
                }

            // Play default channel
            playChannel(defaultChannel)
        } catch (e: Exception) {
            // Only construction or the first playChannel can land here; channel loading still runs
            // afterwards.
            _playbackState.value = _playbackState.value.copy(
                error = "ప్లేయర్ స్టార్ట్ కాలేదు: ${e.message}"
            )
        }

        // Load all channels for switching with safe fallback
        viewModelScope.launch {
            try {
                channelRepository.loadChannelsWithFallback()
            } catch (e: Exception) {
                // Fallback to sample channels if any error occurs
                channelRepository.loadSampleChannels()
            }

            // Every emission points the index back at the default channel's position, or at 0 if
            // that id is absent.
            channelRepository.channels.collect { channels ->
                allChannels = channels
                _availableChannels.value = channels
                // Find current channel index, defaulting to 0 when not found
                _currentChannelIndexInternal = channels.indexOfFirst {
                    it.id == defaultChannel.id
                }.takeIf { it >= 0 } ?: 0
                _currentChannelIndex.value = _currentChannelIndexInternal
            }
        }

        // Publish the initial playback state
        updatePlaybackState()
    }

    private fun playChannel(channel: Channel) {
        // Returns without effect when no player exists, for example after releasePlayer.
        val ctx = appContext ?: return
        val player = exoPlayer ?: return
        _currentChannelInternal = channel
        _currentChannel.value = channel
        // Publishes whatever the internal index holds, so callers set it first; on the initial
        // call it is still the previous value until the channel list arrives.
        _currentChannelIndex.value = _currentChannelIndexInternal
        val mediaSource = createMediaSource(ctx, channel.streamUrl)
        player.apply {
            // Clearing before setting the new source replaces the current stream instead of
            // queueing the next one.
            clearMediaItems()
            setMediaSource(mediaSource)
            prepare()
            playWhenReady = true
        }
    }

    fun releasePlayer() {
        // The listener is removed before release so that no callbacks reach updatePlaybackState
        // from a released player.
        exoPlayer?.removeListener(playerListener)
        exoPlayer?.release()
        exoPlayer = null
    }

    fun pausePlayer() = exoPlayer?.pause()

    fun resumePlayer() = exoPlayer?.play()

    fun switchToNextChannel() {
        if (allChannels.isNotEmpty()) {
            // Wraps forward; with 5 channels, index 4 becomes (4 + 1) % 5 = 0.
            _currentChannelIndexInternal = (_currentChannelIndexInternal + 1) % allChannels.size
            playChannel(allChannels[_currentChannelIndexInternal])
        }
    }

    fun switchToPreviousChannel() {
        if (allChannels.isNotEmpty()) {
            // Wraps backward; with 5 channels, index 0 becomes 4.
            _currentChannelIndexInternal = if (_currentChannelIndexInternal > 0) _currentChannelIndexInternal - 1 else allChannels.size - 1
            playChannel(allChannels[_currentChannelIndexInternal])
        }
    }

    /**
     * A channel whose id is not in the loaded list is ignored, and the passed object is played
     * rather than the list element.
     */
    fun switchToSelectedChannel(channel: Channel) {
        val index = allChannels.indexOfFirst { it.id == channel.id }
        if (index >= 0) {
            _currentChannelIndexInternal = index
            playChannel(channel)
        }
    }

    fun toggleChannelList() {
        _showChannelList.value = !_showChannelList.value
    }

    fun hideChannelList() {
        _showChannelList.value = false
    }

    fun toggleFullscreen() {
        _isFullscreen.value = !_isFullscreen.value
        // Mirrors the flag into PlaybackState so that collectors of either flow see the same
        // value.
        _playbackState.value = _playbackState.value.copy(isFullscreen = _isFullscreen.value)
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            updatePlaybackState()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            updatePlaybackState()
        }

        override fun onPlayerError(error: PlaybackException) {
            // The four listed codes get fixed localized texts; any other code uses the exception
            // message or a generic fallback.
            val errorMessage = when (error.errorCode) {
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED ->
                    "❌ నెట్‌వర్క్ కనెక్షన్ ఫెయిల్ అయింది. ఇంటర్నెట్ చెక్ చేయండి."
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT ->
                    "⏳ కనెక్షన్ టైమ్ అవుట్. మళ్లీ ప్రయత్నించండి."
                PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED ->
                    "⚠️ తప్పు స్ట్రీమ్ ఫార్మాట్."
                PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED ->
                    "⚠️ తప్పు ప్లేలిస్ట్ ఫార్మాట్."
                else -> error.message ?: "తెలియని ప్లేబ్యాక్ లోపం"
            }
            // Only the error field changes here; the player's own state change then runs
            // updatePlaybackState, which keeps this message while playerError is set.
            _playbackState.value = _playbackState.value.copy(error = errorMessage)
        }
    }

    /**
     * A state or playing change clears a shown error once the player holds none (the error's own
     * change to IDLE keeps it); position is sampled only on these events.
     */
    private fun updatePlaybackState() {
        // Nothing is published when no player exists, so the state keeps its last values.
        exoPlayer?.let { player ->
            _playbackState.value = _playbackState.value.copy(
                isPlaying = player.isPlaying,
                isBuffering = player.playbackState == Player.STATE_BUFFERING,
                currentPosition = player.currentPosition,
                duration = if (player.duration > 0) player.duration else 0,
                error = if (player.playerError == null) null else _playbackState.value.error
            )
        }
    }

    /**
     * Chooses the source type by a case-insensitive substring search, so "…/live.M3U8?t=1" becomes
     * HLS; .m3u8 is checked first and wins over .mpd if both appear.
     */
    private fun createMediaSource(context: Context, url: String): MediaSource {
        val dataSourceFactory = DefaultDataSource.Factory(context)
        val mediaItem = MediaItem.fromUri(Uri.parse(url))

        return when {
            url.contains(".m3u8", ignoreCase = true) -> {
                HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mediaItem)
            }

            url.contains(".mpd", ignoreCase = true) -> {
                DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mediaItem)
            }

            else -> {
                // Anything without either marker, including a plain file URL, is treated as a
                // progressive stream.
                ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mediaItem)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Frees the player's decoders and network resources when the ViewModel's owner is
        // finished.
        releasePlayer()
    }

    private val _playbackState = MutableStateFlow(PlaybackState())
    val playbackState: StateFlow<PlaybackState> = _playbackState.asStateFlow()

    // UI state for channel list
    private val _showChannelList = MutableStateFlow(false)
    val showChannelList: StateFlow<Boolean> = _showChannelList.asStateFlow()

    // Fullscreen state
    private val _isFullscreen = MutableStateFlow(true)
    val isFullscreen: StateFlow<Boolean> = _isFullscreen.asStateFlow()

    // Available channels from repository
    private val _availableChannels = MutableStateFlow<List<Channel>>(emptyList())
    val availableChannels: StateFlow<List<Channel>> = _availableChannels.asStateFlow()

    // Current channel index
    private val _currentChannelIndex = MutableStateFlow(0)
    val currentChannelIndex: StateFlow<Int> = _currentChannelIndex.asStateFlow()

    private val _currentChannel = MutableStateFlow<Channel?>(null)
    val currentChannel: StateFlow<Channel?> = _currentChannel.asStateFlow()
}
