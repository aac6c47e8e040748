package com.renvetia.tv.utils

object Constants {
    /**
     * Playlist sources, tried in order. The system property "playlist.urls" (comma-separated)
     * replaces the default, the stub playlist server on this machine.
     */
    val BACKUP_PLAYLIST_URLS: List<String>
        get() = System.getProperty("playlist.urls", "http://127.0.0.1:8000/playlist.m3u")
            .split(",").map { it.trim() }.filter { it.isNotEmpty() }
}
