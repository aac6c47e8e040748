/*
 * Checks the model types' derived values with no network: the playback state's time formatting,
 * progress and live status, the lookup fallbacks, and how a channel falls back for its logo, name,
 * category and validity.
 */
package com.renvetia.tv.data

import com.renvetia.tv.data.model.AudioTrack
import com.renvetia.tv.data.model.Category
import com.renvetia.tv.data.model.Channel
import com.renvetia.tv.data.model.PlaybackState
import com.renvetia.tv.data.model.VideoQuality
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 12. */
class ModelTest {
    @Test
    fun playbackStateFormatsTimeProgressAndTellsLive() {
        // 65,000 ms is 65 s, so "01:05"; 3,725,000 ms is 1 h 2 min 5 s, so an hour field is added,
        // giving "1:02:05".
        val state = PlaybackState(currentPosition = 65_000, duration = 3_725_000)
        assertEquals("01:05", state.getFormattedPosition())
        assertEquals("1:02:05", state.getFormattedDuration())
        // 30,000 of 120,000 ms is a quarter, so 25; with no duration given, the expected
        // percentage is 0.
        assertEquals(25, PlaybackState(currentPosition = 30_000, duration = 120_000).getProgressPercentage())
        assertEquals(0, PlaybackState(currentPosition = 30_000).getProgressPercentage())
        assertTrue(PlaybackState().isLiveContent())
        assertFalse(state.isLiveContent())
        assertTrue(PlaybackState(error = "x").hasError())
    }

    @Test
    fun lookupsFallBackToTheirDefaults() {
        assertEquals(AudioTrack.SPANISH, AudioTrack.fromLanguageCode("es"))
        // The uppercase "EN" and the unlisted "360p" are expected to fall back to DEFAULT and
        // AUTO.
        assertEquals(AudioTrack.DEFAULT, AudioTrack.fromLanguageCode("EN"))
        assertEquals(VideoQuality.MEDIUM, VideoQuality.fromValue("720p"))
        assertEquals(VideoQuality.AUTO, VideoQuality.fromValue("360p"))
        assertEquals(Category.ALL, Category.getDefaultCategories().first().name)
        assertEquals("Sports", Category("sports").displayName)
    }

    @Test
    fun channelDisplayFallbacksAndValidity() {
        // tvgLogo is blank and tvgName is empty, so the display values fall back to logoUrl and
        // name.
        val channel = Channel("1", "News", "http://h/s", logoUrl = "http://h/l.png", tvgLogo = " ", tvgName = "", category = "news")
        assertEquals("http://h/l.png", channel.displayLogoUrl)
        assertEquals("http://h/t.png", channel.copy(tvgLogo = "http://h/t.png").displayLogoUrl)
        assertNull(channel.copy(logoUrl = null).displayLogoUrl)
        assertEquals("News", channel.displayName)
        assertEquals("News HD", channel.copy(tvgName = "News HD").displayName)
        assertEquals("News", channel.getDisplayCategory())
        assertTrue(channel.isValidChannel())
        // A channel marked not working, or with a blank stream URL, is no longer valid.
        assertFalse(channel.copy(isWorking = false).isValidChannel())
        assertFalse(channel.copy(streamUrl = " ").isValidChannel())
    }
}
