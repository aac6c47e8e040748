/*
 * Runs the M3U parser and the channel repository against a local HTTP server: parsing of
 * attributes and odd entries, URL loading with its cache and retries, fallback across the sources
 * in the "playlist.urls" system property, category counts, filtering, search and stream checks.
 * JUnit creates a new instance for each test, so each test gets a fresh server and repository, and
 * the property is cleared afterwards so it cannot leak into later tests.
 */
package com.renvetia.tv.data

import com.renvetia.tv.LocalHttpServer
import com.renvetia.tv.data.model.Category
import com.renvetia.tv.data.parser.M3UParser
import com.renvetia.tv.data.repository.ChannelRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 2, 11 and the repository's part of job 3. */
class PlaylistTest {
    private val server = LocalHttpServer()
    private val repository = ChannelRepository()

    @After
    fun tearDown() {
        System.clearProperty("playlist.urls")
        server.close()
    }

    /**
     * The playlist mixes a full entry, a radio entry, one using logo and category attributes, an
     * entry with no comma and title, a non-HTTP URL, an orphan URL with no EXTINF line, and a
     * repeat of the first URL.
     */
    private val playlist = """
        #EXTM3U
        #EXTINF:-1 tvg-id="a1" tvg-name="AlphaNews" tvg-logo="http://x/a.png" tvg-shift="2" group-title="Breaking Stuff",Alpha News
        http://h/a.m3u8
        #EXTINF:-1 group-title="Telugu" radio="true",Beta FM
        http://h/b.mp3
        #EXTINF:-1 logo="http://x/c.png" category="Kids Zone",Gamma
        http://h/c
        #EXTINF:-1 tvg-id="nocomma"
        http://h/d
        ftp://not-a-stream
        http://h/orphan/live_stream.ts
        #EXTINF:-1,Alpha Copy
        http://h/a.m3u8
    """.trimIndent()

    @Test
    fun parsesAttributesCategoriesOrphansAndDropsInvalidAndDuplicateEntries() {
        val channels = M3UParser().parseFromInputStream(playlist.byteInputStream())
        assertEquals(channels, M3UParser().parseFromString(playlist))
        // Only four channels survive: the comma-less entry, the ftp line and the repeated URL are
        // dropped, and the orphan is named from its file name, with underscore and dot shown as
        // spaces.
        assertEquals(listOf("Alpha News", "Beta FM", "Gamma", "live stream ts"), channels.map { it.name })
        val (alpha, beta, gamma, orphan) = channels
        // The group "Breaking Stuff" maps to category "News", and tvg-logo also fills logoUrl.
        assertEquals(listOf("a1", "AlphaNews", "http://x/a.png", "http://x/a.png", "2", "Breaking Stuff", "News"),
            listOf(alpha.tvgId, alpha.tvgName, alpha.tvgLogo, alpha.logoUrl, alpha.tvgShift, alpha.groupTitle, alpha.category))
        assertTrue(beta.radioStation)
        assertFalse(alpha.radioStation)
        // "Telugu" is kept as the category, "Kids Zone" maps to "Kids", and the orphan falls into
        // "General".
        assertEquals("Telugu", beta.category)
        assertEquals(listOf("http://x/c.png", "Kids Zone", "Kids"), listOf(gamma.tvgLogo, gamma.groupTitle, gamma.category))
        assertEquals("General", orphan.category)
    }

    @Test
    fun urlLoadCachesItsChannelsAndAFailedLoadRetriesKeepsThemAndSetsTheError() = runBlocking {
        val url = server.serveStubPlaylist()
        repository.loadChannelsFromUrl(url)
        assertEquals(4, repository.channels.first().size)
        assertEquals(1, repository.getCacheSize())
        // The second load of the same URL is served from the cache, so the server sees only one
        // request.
        repository.loadChannelsFromUrl(url)
        assertEquals(1, server.requests.count { it == "GET /playlist.m3u" })

        // With retryCount 2, the missing URL is fetched twice; the failure sets the error but
        // keeps the channels already loaded and clears the loading flag.
        repository.loadChannelsFromUrl("${server.url}/gone.m3u", retryCount = 2)
        assertEquals(2, server.requests.count { it == "GET /gone.m3u" })
        assertEquals("Failed to load channels: HTTP Error: 404 - Not Found", repository.error.first())
        assertEquals(4, repository.channels.first().size)
        assertFalse(repository.isLoading.first())
        repository.clearCache()
        assertEquals(0, repository.getCacheSize())
    }

    @Test
    fun fallbackMovesToTheNextSourceAndEndsOnSampleChannelsWithTheError() = runBlocking {
        // The first source answers 404, so loading moves on to the stub playlist and ends with no
        // error.
        System.setProperty("playlist.urls", "${server.url}/gone.m3u,${server.serveStubPlaylist()}")
        repository.loadChannelsWithFallback()
        assertEquals("News 24", repository.channels.first().first().name)
        assertNull(repository.error.first())

        // With the only source unreachable, six sample channels are loaded and the error says so.
        System.setProperty("playlist.urls", "http://127.0.0.1:1/a.m3u")
        repository.loadChannelsWithFallback()
        assertEquals(6, repository.channels.first().size)
        assertEquals("Unable to connect to any playlist server. Using sample channels.", repository.error.first())
    }

    @Test
    fun categoriesWithCountsCategoryFilterAndSearch() = runBlocking {
        repository.loadChannelsFromUrl(server.serveStubPlaylist())
        // "All" counts every channel; category matching ignores case, and searching "NEWS" finds
        // names containing "News".
        assertEquals(listOf(Category("All", channelCount = 4), Category("News", channelCount = 2), Category("Sports", channelCount = 2)),
            repository.getCategories().first())
        assertEquals(listOf("Sports One", "Cricket Live"), repository.getChannelsByCategory("sports").first().map { it.name })
        assertEquals(4, repository.getChannelsByCategory("All").first().size)
        assertEquals(listOf("News 24", "World News"), repository.searchChannels("NEWS").first().map { it.name })
    }

    @Test
    fun streamChecksAnswerByHttpStatus() = runBlocking {
        server.serveStubPlaylist()
        val channel = repository.run { loadChannelsFromUrl("${server.url}/playlist.m3u"); channels.first().first() }
        assertTrue(repository.validateChannelStream(channel))
        assertFalse(repository.validateChannelStream(channel.copy(streamUrl = "${server.url}/none.wav")))
        assertFalse(repository.validateChannelStream(channel.copy(streamUrl = "not a url")))
        // Any HTTP answer, even 404, is reported as SUCCESS with its status; only a failed
        // connection gives FAILED.
        assertEquals("SUCCESS: 200 OK", repository.testUrlConnectivity(channel.streamUrl))
        assertEquals("SUCCESS: 404 Not Found", repository.testUrlConnectivity("${server.url}/none.wav"))
        assertTrue(repository.testUrlConnectivity("http://127.0.0.1:1/").startsWith("FAILED: "))
    }
}
