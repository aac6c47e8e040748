package com.renvetia.tv.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Channel(
    val id: String,
    val name: String,
    val streamUrl: String,
    val logoUrl: String? = null,
    val category: String = "General",
    val groupTitle: String? = null,
    val tvgId: String? = null,
    val tvgName: String? = null,
    val tvgLogo: String? = null,
    val tvgShift: String? = null,
    val radioStation: Boolean = false,
    val isFavorite: Boolean = false,
    val isWorking: Boolean = true,
    val lastWatched: Long = 0L,
    val watchCount: Int = 0
) : Parcelable {

    /**
     * Get the best logo URL to display (priority: tvgLogo > logoUrl)
     */
    val displayLogoUrl: String? get() {
        // Blank strings count as absent, so a blank tvgLogo falls through to logoUrl; null if both
        // are blank.
        return when {
            !tvgLogo.isNullOrBlank() -> tvgLogo
            !logoUrl.isNullOrBlank() -> logoUrl
            else -> null
        }
    }

    /**
     * Get the best name to display (priority: tvgName > name)
     */
    val displayName: String get() {
        return when {
            // A blank tvgName falls back to name.
            !tvgName.isNullOrBlank() -> tvgName
            else -> name
        }
    }

    /**
     * Check if channel is valid and working
     */
    fun isValidChannel(): Boolean {
        // A channel with isWorking false is invalid even when both its URL and name are set.
        return streamUrl.isNotBlank() && name.isNotBlank() && isWorking
    }

    /**
     * Get category display name (capitalize first letter)
     */
    fun getDisplayCategory(): String {
        // Only the first character changes: "news" gives "News".
        return category.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
    }
}
