/*
 * Turns M3U playlist text into a deduplicated list of Channel objects, reading either an
 * InputStream (with console progress logging) or a String. Both entry points scan lines in order
 * and remember the latest #EXTINF line as pending metadata. The next non-comment line is treated
 * as that entry's stream URL and is passed with the metadata to parseChannel. A URL line with no
 * pending #EXTINF becomes a bare channel through createChannelFromUrl. Each result keeps only the
 * first channel for each cleaned stream URL.
 */
package com.renvetia.tv.data.parser

import com.renvetia.tv.data.model.Channel
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Parser for M3U and M3U8 playlist files.
 * Supports standard M3U format and extended M3U8 format with attributes.
 */
class M3UParser {

    /**
     * The attribute regexes are unanchored and case-insensitive, and each captures its value in
     * group 1; an opening quote is optional.
     */
    companion object {
        private const val EXTINF_PREFIX = "#EXTINF:"
        private const val EXTM3U_PREFIX = "#EXTM3U"
        
        // Attribute patterns for M3U metadata
        private val TVG_ID_PATTERN = Regex("""tvg-id=["']?([^"'\s,]+)["']?""", RegexOption.IGNORE_CASE)
        /**
         * Values for these patterns stop at whitespace, a quote or a comma, so tvg-name="BBC One"
         * captures only "BBC".
         */
        private val TVG_NAME_PATTERN = Regex("""tvg-name=["']?([^"'\s,]+)["']?""", RegexOption.IGNORE_CASE)
        private val TVG_LOGO_PATTERN = Regex("""tvg-logo=["']?([^"'\s,]+)["']?""", RegexOption.IGNORE_CASE)
        private val TVG_SHIFT_PATTERN = Regex("""tvg-shift=["']?([^"'\s,]+)["']?""", RegexOption.IGNORE_CASE)
        /**
         * Unlike most patterns, group and category values may contain spaces, so group-title="Live
         * Sports" captures "Live Sports"; they still end at a comma or quote.
         */
        private val GROUP_TITLE_PATTERN = Regex("""group-title=["']?([^"',]+)["']?""", RegexOption.IGNORE_CASE)
        private val RADIO_PATTERN = Regex("""radio=["']?([^"'\s,]+)["']?""", RegexOption.IGNORE_CASE)
        /**
         * Being unanchored, this also matches the tail of tvg-logo=; it is only consulted after
         * TVG_LOGO_PATTERN finds nothing.
         */
        private val LOGO_ALT_PATTERN = Regex("""logo=["']?([^"'\s,]+)["']?""", RegexOption.IGNORE_CASE)
        private val CATEGORY_ALT_PATTERN = Regex("""category=["']?([^"',]+)["']?""", RegexOption.IGNORE_CASE)
        private val TVG_URL_PATTERN = Regex("""tvg-url=["']?([^"'\s,]+)["']?""", RegexOption.IGNORE_CASE)
        private val TVG_REC_PATTERN = Regex("""tvg-rec=["']?([^"'\s,]+)["']?""", RegexOption.IGNORE_CASE)
        private val ASPECT_RATIO_PATTERN = Regex("""aspect-ratio=["']?([^"'\s,]+)["']?""", RegexOption.IGNORE_CASE)
        
        // Valid stream URL patterns
        private val VALID_STREAM_PATTERNS = listOf(
            Regex("""^https?://.*\.(m3u8|ts|mp4|mkv|avi|flv)(\?.*)?$""", RegexOption.IGNORE_CASE),
            Regex("""^https?://.*/(live|stream|play).*""", RegexOption.IGNORE_CASE),
            Regex("""^https?://.*\.(m3u|pls)(\?.*)?$""", RegexOption.IGNORE_CASE)
        )
    }

    /**
     * Parses M3U format content from an input stream with error handling and logging
     * @param inputStream The input stream containing M3U content
     * @return List of parsed channels, deduplicated by stream URL
     */
    fun parseFromInputStream(inputStream: InputStream): List<Channel> {
        // Channels added before a read failure stay in this list and still reach the deduplication
        // below.
        val channels = mutableListOf<Channel>()
        try {
            val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
            // Holds the #EXTINF line waiting for its URL; a second #EXTINF before any URL
            // overwrites the first.
            var currentExtinf: String? = null
            var lineNumber = 0
            var totalLines = 0
            var extinfCount = 0
            var urlCount = 0
            
            println("\uD83D\uDD0D Starting M3U parsing...")
            
            // useLines closes the reader, and with it the stream, once the sequence has been
            // consumed.
            reader.useLines { lines ->
                lines.forEach { line ->
                    lineNumber++
                    totalLines++
                    
                    val trimmedLine = line.trim()
                    
                    // Logging for first few lines
                    if (lineNumber <= 10) {
                        println("Line $lineNumber: $trimmedLine")
                    }
                    
                    // A per-line catch means one malformed entry is logged and skipped instead of
                    // ending the parse.
                    try {
                        when {
                            // EXTINF line - contains channel metadata
                            trimmedLine.startsWith(EXTINF_PREFIX) -> {
                                extinfCount++
                                currentExtinf = trimmedLine
                                if (extinfCount <= 5) {
                                    println("\uD83D\uDCFA Found EXTINF $extinfCount: $trimmedLine")
                                }
                            }
                            // Stream URL line
                            trimmedLine.isNotEmpty() && !trimmedLine.startsWith("#") && currentExtinf != null -> {
                                // Counts every URL line that follows an #EXTINF, whether or not it
                                // later yields a channel.
                                urlCount++
                                if (urlCount <= 5) {
                                    println("\uD83D\uDD17 Found URL $urlCount: $trimmedLine")
                                }
                                
                                if (isValidStreamUrl(trimmedLine)) {
                                    // The lambda-captured var cannot be smart-cast, hence the !!;
                                    // the branch condition has just checked it for null.
                                    val channel = parseChannel(currentExtinf!!, trimmedLine)
                                    if (channel != null && channel.isValidChannel()) {
                                        channels.add(channel)
                                        if (channels.size <= 5) {
                                            println("\u2705 Added channel ${channels.size}: ${channel.name}")
                                        }
                                    }
                                } else {
                                    println("\u274C Invalid URL: $trimmedLine")
                                }
                                // Cleared even when the URL was rejected, so that #EXTINF is
                                // consumed and the next URL line is handled as an orphan.
                                currentExtinf = null
                            }
                            // Try to find URLs without EXTINF (some M3U files don't have proper EXTINF)
                            trimmedLine.isNotEmpty() && !trimmedLine.startsWith("#") && currentExtinf == null -> {
                                if (isValidStreamUrl(trimmedLine)) {
                                    // The running count gives the fallback name: after 3 channels,
                                    // an unnamed orphan becomes "Channel 4".
                                    val channel = createChannelFromUrl(trimmedLine, channels.size + 1)
                                    if (channel != null) {
                                        channels.add(channel)
                                        println("\u2705 Added orphan channel: ${channel.name}")
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        println("\u274C Error parsing line $lineNumber: ${e.message}")
                    }
                }
            }
            
            println("\uD83D\uDCCA M3U Parsing Summary:")
            println("   Total lines: $totalLines")
            println("   EXTINF lines: $extinfCount")
            println("   URL lines: $urlCount")
            println("   Channels created: ${channels.size}")
            
        } catch (e: Exception) {
            // Reaches here on read or decoding errors, and the partial list is still returned.
            println("\u274C Error reading M3U stream: ${e.message}")
            e.printStackTrace()
        }
        
        // distinctBy keeps the first channel seen for each URL and drops later ones.
        val uniqueChannels = channels.distinctBy { it.streamUrl }
        println("\uD83C\uDFAF Final result: ${uniqueChannels.size} unique channels")
        
        return uniqueChannels
    }

    /**
     * Parses M3U format content from a string
     * @param content The M3U content as string
     * @return List of parsed channels, deduplicated by stream URL
     */
    fun parseFromString(content: String): List<Channel> {
        val channels = mutableListOf<Channel>()
        // Splitting on runs of CR/LF handles both line-ending styles and drops blank lines, so
        // lineNumber counts non-empty segments rather than physical lines.
        val lines = content.split(Regex("[\r\n]+"))
        
        var currentExtinf: String? = null
        var lineNumber = 0
        
        for (line in lines) {
            lineNumber++
            val trimmedLine = line.trim()
            
            try {
                // Same state machine as parseFromInputStream, without logging.
                when {
                    trimmedLine.startsWith(EXTINF_PREFIX) -> {
                        currentExtinf = trimmedLine
                    }
                    trimmedLine.isNotEmpty() && !trimmedLine.startsWith("#") && currentExtinf != null -> {
                        if (isValidStreamUrl(trimmedLine)) {
                            // currentExtinf is a plain local here, so it is smart-cast and needs
                            // no !!.
                            val channel = parseChannel(currentExtinf, trimmedLine)
                            if (channel != null && channel.isValidChannel()) {
                                channels.add(channel)
                            }
                        }
                        currentExtinf = null
                    }
                    trimmedLine.isNotEmpty() && !trimmedLine.startsWith("#") && currentExtinf == null -> {
                        if (isValidStreamUrl(trimmedLine)) {
                            val channel = createChannelFromUrl(trimmedLine, channels.size + 1)
                            if (channel != null) {
                                channels.add(channel)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                println("Error parsing line $lineNumber: ${e.message}")
            }
        }
        
        return channels.distinctBy { it.streamUrl }
    }

    /**
     * Parses a single channel entry with metadata extraction
     * @param extinfLine The #EXTINF line with metadata
     * @param streamUrl The stream URL
     * @return Channel object or null if parsing fails
     */
    private fun parseChannel(extinfLine: String, streamUrl: String): Channel? {
        // Builds a Channel from an #EXTINF line and its URL, returning null on a malformed line or
        // any exception.
        return try {
            // Remove #EXTINF: prefix
            val content = extinfLine.substring(EXTINF_PREFIX.length)
            
            // Split at first comma to separate attributes from channel name
            val parts = content.split(",", limit = 2)
            // Everything after the first comma is the name: "#EXTINF:-1 tvg-id="a",News 24" splits
            // into "-1 tvg-id="a"" and "News 24"; a line with no comma gives no channel. A comma
            // inside a quoted attribute value ends the attribute part early.
            if (parts.size < 2) return null
            
            val attributesAndDuration = parts[0]
            val channelName = parts[1].trim()
            
            // Parse attributes with fallback patterns
            val tvgId = extractAttribute(attributesAndDuration, TVG_ID_PATTERN)
            // With no tvg-name, the display name after the comma is used.
            val tvgName = extractAttribute(attributesAndDuration, TVG_NAME_PATTERN) ?: channelName
            // A plain logo= attribute is the fallback, and the result fills both logoUrl and
            // tvgLogo.
            val tvgLogo = extractAttribute(attributesAndDuration, TVG_LOGO_PATTERN) 
                ?: extractAttribute(attributesAndDuration, LOGO_ALT_PATTERN)
            val tvgShift = extractAttribute(attributesAndDuration, TVG_SHIFT_PATTERN)
            // category= fills in when group-title is missing.
            val groupTitle = extractAttribute(attributesAndDuration, GROUP_TITLE_PATTERN)
                ?: extractAttribute(attributesAndDuration, CATEGORY_ALT_PATTERN)
            // The radio flag below is true when this attribute equals "true" in any case, or when
            // the name or group title contains "radio".
            val radio = extractAttribute(attributesAndDuration, RADIO_PATTERN)
            
            // Additional metadata
            val tvgUrl = extractAttribute(attributesAndDuration, TVG_URL_PATTERN)
            val aspectRatio = extractAttribute(attributesAndDuration, ASPECT_RATIO_PATTERN)
            
            // Determine if it's a radio station
            val isRadio = radio?.lowercase() == "true" || 
                         channelName.contains("radio", ignoreCase = true) ||
                         groupTitle?.contains("radio", ignoreCase = true) == true
            
            // Determine category based on various factors
            val category = determineCategory(groupTitle, channelName)
            
            // Clean stream URL
            val cleanStreamUrl = cleanStreamUrl(streamUrl)
            
            // Generate channel ID
            val channelId = generateChannelId(channelName, cleanStreamUrl)
            
            // Create channel with metadata
            Channel(
                id = channelId,
                name = channelName.trim(),
                streamUrl = cleanStreamUrl,
                logoUrl = tvgLogo,
                category = category,
                groupTitle = groupTitle,
                tvgId = tvgId,
                tvgName = tvgName,
                tvgLogo = tvgLogo,
                tvgShift = tvgShift,
                radioStation = isRadio
            )
        } catch (e: Exception) {
            // Returning null lets both callers skip the entry.
            println("Error parsing channel: ${e.message}")
            null
        }
    }

    /**
     * Extracts attribute value from M3U metadata string
     */
    private fun extractAttribute(content: String, pattern: Regex): String? {
        // Takes only the first match, trims it, and maps a blank value to null so that the elvis
        // fallbacks apply.
        return pattern.find(content)?.groupValues?.getOrNull(1)?.trim()
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * Validates if URL is a valid stream URL
     */
    private fun isValidStreamUrl(url: String): Boolean {
        val trimmedUrl = url.trim()
        if (trimmedUrl.isBlank()) return false
        
        return VALID_STREAM_PATTERNS.any { pattern ->
            pattern.matches(trimmedUrl)
        } || trimmedUrl.startsWith("http://") || trimmedUrl.startsWith("https://")
    }
    
    /**
     * Creates a channel from a URL without EXTINF metadata
     */
    private fun createChannelFromUrl(streamUrl: String, channelNumber: Int): Channel? {
        // Builds a channel with category "General" from the URL alone, returning null if an
        // exception occurs.
        return try {
            val cleanUrl = cleanStreamUrl(streamUrl)
            val channelName = extractChannelNameFromUrl(cleanUrl) ?: "Channel $channelNumber"
            val channelId = generateChannelId(channelName, cleanUrl)
            
            Channel(
                id = channelId,
                name = channelName,
                streamUrl = cleanUrl,
                category = "General"
            )
        } catch (e: Exception) {
            println("Error creating channel from URL: ${e.message}")
            null
        }
    }
    
    /**
     * Cleans and normalizes stream URL
     */
    private fun cleanStreamUrl(url: String): String {
        return url.trim()
            .replace(Regex("\\s+"), "") // Remove any remaining whitespace
            .replace("&amp;", "&") // Fix HTML encoded ampersands
    }
    
    /**
     * Extracts channel name from URL if possible
     */
    private fun extractChannelNameFromUrl(url: String): String? {
        return try {
            // The last path segment before any query string is used; a URL ending in "/" gives an
            // empty segment and therefore null.
            val lastPart = url.split("/").lastOrNull()?.split("?")?.firstOrNull()
            // Dots, underscores and hyphens become spaces.
            lastPart?.replace(Regex("[._-]"), " ")?.trim()?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Determines category based on group title and channel name
     */
    private fun determineCategory(groupTitle: String?, channelName: String): String {
        // Group title and name are lowercased and joined so a keyword in either one counts.
        val combined = "${groupTitle ?: ""} $channelName".lowercase()
        
        // The first matching branch wins and keywords are plain substrings, so group "Sports News"
        // becomes "News", and "History" in a name gives "Documentary".
        return when {
            combined.contains("news") || combined.contains("breaking") -> "News"
            combined.contains("sport") || combined.contains("cricket") || combined.contains("football") -> "Sports"
            combined.contains("movie") || combined.contains("cinema") || combined.contains("film") -> "Movies"
            combined.contains("music") || combined.contains("song") || combined.contains("audio") -> "Music"
            combined.contains("kids") || combined.contains("cartoon") || combined.contains("children") -> "Kids"
            combined.contains("entertainment") || combined.contains("drama") || combined.contains("comedy") -> "Entertainment"
            combined.contains("documentary") || combined.contains("discovery") || combined.contains("history") -> "Documentary"
            combined.contains("religious") || combined.contains("devotional") || combined.contains("spiritual") -> "Religious"
            combined.contains("regional") || combined.contains("local") -> "Regional"
            combined.contains("international") || combined.contains("global") -> "International"
            // With no keyword match, a non-blank group title becomes the category.
            groupTitle?.isNotBlank() == true -> groupTitle
            else -> "General"
        }
    }

    /**
     * Generates a channel ID from name and URL hash
     */
    private fun generateChannelId(channelName: String, streamUrl: String): String {
        // String.hashCode is an Int and may be negative; the hyphen survives the cleanup, so "BBC
        // One" with hash -123 gives "bbc_one_-123". Non-ASCII letters become underscores.
        val base = "${channelName.trim().lowercase()}_${streamUrl.hashCode()}"
        return base.replace(Regex("[^a-zA-Z0-9_-]"), "_")
    }
}
