/*
 * Keeps one in-memory channel list in a StateFlow and derives category, category-count and search
 * views from it through map, so every view follows each replacement of the list. The loaders (URL
 * fetch with retries, string parse, built-in samples) all set the loading flag, clear the error,
 * replace the list and reset the flag in finally, and they report failure through the error flow
 * instead of throwing. loadChannelsWithFallback walks the configured playlist URLs and reads that
 * error flow to decide whether a source worked, falling back to the samples. A per-URL cache of
 * valid channels lets a repeat load skip the network until clearCache runs. Favorite and watch
 * updates rewrite the current list by channel id.
 */
package com.renvetia.tv.data.repository

import com.renvetia.tv.data.model.Category
import com.renvetia.tv.data.model.Channel
import com.renvetia.tv.data.parser.M3UParser
import com.renvetia.tv.utils.Constants
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map

class ChannelRepository {
    private val m3uParser = M3UParser()
    
    private val _channels = MutableStateFlow<List<Channel>>(emptyList())
    private val _isLoading = MutableStateFlow(false)
    private val _error = MutableStateFlow<String?>(null)
    
    /**
     * Maps a playlist URL to the valid channels last parsed from it; only non-empty lists are
     * stored, and loaders write to it from the IO dispatcher, so a concurrent map is used.
     */
    private val channelCache = ConcurrentHashMap<String, List<Channel>>()
    
    /**
     * Read-only StateFlow views: a new collector gets the current value at once, then each later
     * replacement.
     */
    val channels: Flow<List<Channel>> = _channels.asStateFlow()
    val isLoading: Flow<Boolean> = _isLoading.asStateFlow()
    val error: Flow<String?> = _error.asStateFlow()
    
    /**
     * Get channels by category
     */
    fun getChannelsByCategory(category: String): Flow<List<Channel>> {
        // "All" is matched exactly, but other names ignore case: "news" keeps channels in "News",
        // while "all" filters for a category literally named "all" and does not return everything.
        return channels.map { channelList ->
            if (category == "All") {
                channelList
            } else {
                channelList.filter { channel ->
                    channel.category.equals(category, ignoreCase = true)
                }
            }
        }
    }
    
    /**
     * Get all categories
     */
    fun getCategories(): Flow<List<Category>> {
        // groupBy keys on the exact category string, so "News" and "news" become two entries here
        // even though getChannelsByCategory treats them as one.
        return channels.map { channelList ->
            val categoryMap = channelList.groupBy { it.category }
            val categories = mutableListOf<Category>()
            
            // Add "All" category
            categories.add(Category("All", channelCount = channelList.size))
            
            // Add other categories
            categoryMap.forEach { (categoryName, channelsInCategory) ->
                categories.add(
                    Category(
                        name = categoryName,
                        channelCount = channelsInCategory.size
                    )
                )
            }
            
            // The "All" entry is sorted with the rest, so it is first only when no name sorts
            // before it; with "Action" and "News" the order is Action, All, News. The comparison
            // is case-sensitive, so uppercase names come before lowercase ones.
            categories.sortedBy { it.name }
        }
    }
    
    /**
     * Load channels from multiple URLs with fallback
     */
    suspend fun loadChannelsWithFallback() {
        val urls = Constants.BACKUP_PLAYLIST_URLS
        
        // Sources are tried in order; loadChannelsFromUrl reports failure through _error, so the
        // first load that leaves no error ends the loop.
        for (i in urls.indices) {
            try {
                println("🔄 Trying playlist source ${i + 1}/${urls.size}")
                // Two attempts per source, with a 2000 ms wait between them when the first fails.
                loadChannelsFromUrl(urls[i], retryCount = 2)
                // loadChannelsFromUrl clears _error when it starts and sets it only on failure, so
                // null here means the fetch or a cache hit produced channels.
                if (_error.value == null) return // Success! Exit the loop
            } catch (e: Exception) {
                println("❌ Failed to load from source ${i + 1}: ${e.message}")
                // Continue to next URL
            }
        }
        
        // All URLs failed, load sample channels
        println("⚠️ All URLs failed, loading sample channels")
        // loadSampleChannels clears _error, so the message is set after it.
        loadSampleChannels()
        _error.value = "Unable to connect to any playlist server. Using sample channels."
    }
    
    /**
     * Load channels from M3U URL with retry mechanism
     */
    suspend fun loadChannelsFromUrl(url: String, retryCount: Int = 3) {
        // Blocking connection and stream reads run on the IO dispatcher, not on the caller's
        // thread.
        withContext(Dispatchers.IO) {
            try {
                _isLoading.value = true
                _error.value = null
                
                // Check cache first
                val cachedChannels = channelCache[url]
                // A cache hit returns before any network call; finally still resets _isLoading,
                // and _error stays null, so the fallback loop counts it as success.
                if (cachedChannels != null && cachedChannels.isNotEmpty()) {
                    _channels.value = cachedChannels
                    return@withContext
                }
                
                var lastException: Exception? = null
                
                // Retry mechanism
                repeat(retryCount) { attempt ->
                    try {
                        println("🔄 Attempt ${attempt + 1}/$retryCount to load M3U playlist")
                        
                        // Create URL connection with proper headers
                        val connection = URL(url).openConnection()
                        
                        // Connections that are not HTTP skip the headers and the status check and
                        // go straight to reading the stream.
                        if (connection is HttpURLConnection) {
                            connection.apply {
                                requestMethod = "GET"
                                connectTimeout = 15000 // 15 seconds
                                readTimeout = 20000    // 20 seconds
                                setRequestProperty("User-Agent", "VLC/3.0.16 LibVLC/3.0.16")
                                setRequestProperty("Accept", "*/*")
                                setRequestProperty("Accept-Language", "en-US,en;q=0.9")
                                // Asks for an uncompressed body so the parser gets plain playlist
                                // text.
                                setRequestProperty("Accept-Encoding", "identity")
                                setRequestProperty("Connection", "close")
                                setRequestProperty("Cache-Control", "no-cache")
                                setRequestProperty("Pragma", "no-cache")
                                instanceFollowRedirects = true
                                useCaches = false
                            }
                            
                            val responseCode = connection.responseCode
                            println("📡 HTTP Response Code: $responseCode")
                            
                            // A non-2xx status is thrown into this attempt's catch and counts as
                            // one failed attempt.
                            if (responseCode !in 200..299) {
                                throw Exception("HTTP Error: $responseCode - ${connection.responseMessage}")
                            }
                        }
                        
                        println("Connecting to M3U URL...")
                        val inputStream = connection.getInputStream()
                        println("Successfully connected, parsing M3U content...")
                        
                        val parsedChannels = m3uParser.parseFromInputStream(inputStream)
                        println("Parsed ${parsedChannels.size} channels from M3U")
                        
                        // Only channels passing isValidChannel are published and cached; the raw
                        // parse count is just logged.
                        val validChannels = parsedChannels.filter { channel ->
                            channel.isValidChannel()
                        }
                        
                        println("Found ${validChannels.size} valid channels")
                        
                        if (validChannels.isNotEmpty()) {
                            // Cache the channels
                            channelCache[url] = validChannels
                            _channels.value = validChannels
                            println("✅ Successfully loaded ${validChannels.size} channels")
                            return@withContext // Success! Exit the retry loop
                        } else {
                            // An empty result on an earlier attempt does not throw, so the next
                            // attempt starts with no delay. With retryCount 2, attempt 0 being
                            // empty moves straight to attempt 1; if that is also empty, the
                            // exception is raised there.
                            if (attempt == retryCount - 1) {
                                throw Exception("No valid channels found in M3U playlist")
                            }
                        }
                        
                    } catch (e: Exception) {
                        lastException = e
                        println("❌ Attempt ${attempt + 1} failed: ${e.message}")
                        
                        if (attempt < retryCount - 1) {
                            // Wait before retry with a growing delay
                            val delayTime = (attempt + 1) * 2000L // 2s, 4s, 6s
                            println("Retrying in ${delayTime / 1000} seconds...")
                            delay(delayTime)
                        }
                    }
                }
                
                // If we get here, all retries failed
                throw lastException ?: Exception("Failed to load channels after $retryCount attempts")
                
            } catch (e: Exception) {
                // Reached when all attempts fail. _channels is left untouched, so the previous
                // list stays visible next to the error. With retryCount 0, repeat runs no attempt,
                // lastException stays null, and the generic "after 0 attempts" message ends up
                // here.
                _error.value = "Failed to load channels: ${e.message}"
                println("Error loading channels from playlist: ${e.message}")
                e.printStackTrace()
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * Load channels from M3U string content
     */
    suspend fun loadChannelsFromString(content: String) {
        withContext(Dispatchers.IO) {
            try {
                _isLoading.value = true
                _error.value = null
                
                // Unlike the URL path, there is no cache here, and an empty valid result replaces
                // the list without setting an error.
                val parsedChannels = m3uParser.parseFromString(content)
                val validChannels = parsedChannels.filter { channel ->
                    channel.isValidChannel()
                }
                
                _channels.value = validChannels
                
            } catch (e: Exception) {
                _error.value = "Failed to parse channels: ${e.message}"
                e.printStackTrace()
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * Load sample channels for testing
     */
    suspend fun loadSampleChannels() {
        withContext(Dispatchers.IO) {
            try {
                _isLoading.value = true
                _error.value = null
                
                // Create some sample channels for testing
                val sampleChannels = getSampleChannels()
                // Replaces the list but leaves the URL cache as it is.
                _channels.value = sampleChannels
                
            } catch (e: Exception) {
                _error.value = "Failed to load sample channels: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * Get sample channels for testing
     */
    private fun getSampleChannels(): List<Channel> {
        // Six fixed entries across two categories: five in "Test" and one HLS stream in "HLS
        // Test".
        return listOf(
            Channel(
                id = "1",
                name = "Big Buck Bunny (Test Video)",
                streamUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                logoUrl = "https://via.placeholder.com/150x150/1976D2/FFFFFF?text=TEST",
                category = "Test"
            ),
            Channel(
                id = "2",
                name = "Elephant Dream (Test Video)",
                streamUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ElephantsDream.mp4",
                logoUrl = "https://via.placeholder.com/150x150/FF5722/FFFFFF?text=TEST",
                category = "Test"
            ),
            Channel(
                id = "3",
                name = "For Bigger Blazes (Test Video)",
                streamUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerBlazes.mp4",
                logoUrl = "https://via.placeholder.com/150x150/9C27B0/FFFFFF?text=TEST",
                category = "Test"
            ),
            Channel(
                id = "4",
                name = "Sintel (Test Video)",
                streamUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/Sintel.mp4",
                logoUrl = "https://via.placeholder.com/150x150/F44336/FFFFFF?text=TEST",
                category = "Test"
            ),
            Channel(
                id = "5",
                name = "Tears of Steel (Test Video)",
                streamUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/TearsOfSteel.mp4",
                logoUrl = "https://via.placeholder.com/150x150/4CAF50/FFFFFF?text=TEST",
                category = "Test"
            ),
            Channel(
                id = "6",
                name = "Sample HLS Stream",
                streamUrl = "https://demo.unified-streaming.com/k8s/features/stable/video/tears-of-steel/tears-of-steel.ism/.m3u8",
                logoUrl = "https://via.placeholder.com/150x150/2196F3/FFFFFF?text=HLS",
                category = "HLS Test"
            )
        )
    }
    
    /**
     * Update channel favorite status
     */
    suspend fun updateChannelFavorite(channelId: String, isFavorite: Boolean) {
        // Channel is copied with copy(), so an unknown id yields a structurally equal list;
        // StateFlow drops equal values, so collectors see no emission. The change is not written
        // to channelCache, so a later cache hit brings back the list without it.
        val currentChannels = _channels.value
        val updatedChannels = currentChannels.map { channel ->
            if (channel.id == channelId) {
                channel.copy(isFavorite = isFavorite)
            } else {
                channel
            }
        }
        _channels.value = updatedChannels
    }
    
    /**
     * Update channel watch info
     */
    suspend fun updateChannelWatchInfo(channelId: String) {
        val currentChannels = _channels.value
        val updatedChannels = currentChannels.map { channel ->
            if (channel.id == channelId) {
                // lastWatched is wall-clock epoch milliseconds; watchCount rises by one per call.
                channel.copy(
                    lastWatched = System.currentTimeMillis(),
                    watchCount = channel.watchCount + 1
                )
            } else {
                channel
            }
        }
        _channels.value = updatedChannels
    }
    
    /**
     * Clear channel cache
     */
    fun clearCache() {
        // The next loadChannelsFromUrl for any URL then goes back to the network.
        channelCache.clear()
    }
    
    /**
     * Get cache size
     */
    fun getCacheSize(): Int {
        return channelCache.size
    }
    
    /**
     * Validate channel stream URL
     */
    suspend fun validateChannelStream(channel: Channel): Boolean {
        // Only the status line is read, never the body. A non-HTTP connection gives a null code,
        // and null in 200..299 is false, as is any exception such as a malformed URL or a timeout.
        return withContext(Dispatchers.IO) {
            try {
                val url = URL(channel.streamUrl)
                val connection = url.openConnection()
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                // Sends a different User-Agent than the playlist loader, so a server may answer
                // this check differently from the fetch.
                connection.setRequestProperty("User-Agent", "ALLCHANNELS/1.0")
                
                val responseCode = (connection as? HttpURLConnection)?.responseCode
                (connection as? HttpURLConnection)?.disconnect()
                responseCode in 200..299
            } catch (e: Exception) {
                false
            }
        }
    }
    
    /**
     * Search channels by name or category
     */
    fun searchChannels(query: String): Flow<List<Channel>> {
        // An empty or whitespace-only query returns the full list; otherwise a case-insensitive
        // substring match on name or category, so "news" keeps "World News" and anything in
        // category "News".
        return channels.map { channelList ->
            if (query.isBlank()) {
                channelList
            } else {
                channelList.filter { channel ->
                    channel.name.contains(query, ignoreCase = true) ||
                    channel.category.contains(query, ignoreCase = true)
                }
            }
        }
    }
    
    /**
     * Test URL connectivity for debugging
     */
    suspend fun testUrlConnectivity(url: String): String {
        // Returns a status string instead of throwing. The code is not checked, so any HTTP reply
        // starts with SUCCESS, e.g. "SUCCESS: 404 Not Found"; FAILED appears only when an
        // exception is raised.
        return withContext(Dispatchers.IO) {
            try {
                println("🔍 Testing connectivity to: $url")
                
                val connection = URL(url).openConnection()
                
                if (connection is HttpURLConnection) {
                    connection.apply {
                        // HEAD asks for headers only, so no playlist body is downloaded.
                        requestMethod = "HEAD" // Just check if URL is reachable
                        connectTimeout = 10000
                        readTimeout = 10000
                        setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36")
                    }
                    
                    val responseCode = connection.responseCode
                    val responseMessage = connection.responseMessage
                    
                    println("✅ Response: $responseCode $responseMessage")
                    "SUCCESS: $responseCode $responseMessage"
                } else {
                    println("✅ Connection established")
                    "SUCCESS: Connection established"
                }
                
            } catch (e: Exception) {
                println("❌ Connection failed: ${e.message}")
                "FAILED: ${e.message}"
            }
        }
    }
}
