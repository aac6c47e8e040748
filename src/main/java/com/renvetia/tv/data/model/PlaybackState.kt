/*
 * Holds an immutable snapshot of player status and derives display values from it: time strings, a
 * whole-number progress percentage, live detection and whether an error is set.
 */
package com.renvetia.tv.data.model

data class PlaybackState(
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val currentPosition: Long = 0L,
    val duration: Long = 0L,
    val playbackSpeed: Float = 1.0f,
    val volume: Float = 1.0f,
    val brightness: Float = 0.5f,
    val isFullscreen: Boolean = true,
    val showControls: Boolean = false,
    val showChannelList: Boolean = false,
    val error: String? = null
) {
    fun hasError(): Boolean = error != null

    /**
     * A zero or negative duration counts as live, since such streams have no known end.
     */
    fun isLiveContent(): Boolean = duration <= 0L

    fun getFormattedPosition(): String {
        return formatTime(currentPosition)
    }

    fun getFormattedDuration(): String {
        return formatTime(duration)
    }

    /**
     * Zero duration returns 0 instead of dividing; e.g. 30000 ms of 120000 ms gives 3000000 /
     * 120000 = 25.
     */
    fun getProgressPercentage(): Int {
        return if (duration > 0) {
            ((currentPosition * 100) / duration).toInt()
        } else 0
    }

    private fun formatTime(timeMs: Long): String {
        val totalSeconds = timeMs / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60

        // Hours appear only when nonzero: 3725000 ms gives 1:02:05, while 65000 ms gives 01:05.
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }
}
