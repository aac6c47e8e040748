/*
 * Describes a channel category and supplies the fixed set of category names used as defaults.
 */
package com.renvetia.tv.data.model

/**
 * displayName defaults to name with its first letter title-cased, so "news" becomes "News", and
 * names that already start with a capital stay unchanged.
 */
data class Category(
    val name: String,
    val displayName: String = name.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
    val channelCount: Int = 0,
    val iconRes: Int? = null
) {
    companion object {
        const val ALL = "All"
        const val NEWS = "News"
        const val ENTERTAINMENT = "Entertainment"
        const val SPORTS = "Sports"
        const val MOVIES = "Movies"
        const val MUSIC = "Music"
        const val KIDS = "Kids"
        const val DOCUMENTARY = "Documentary"
        const val RELIGIOUS = "Religious"
        const val GENERAL = "General"
        const val INTERNATIONAL = "International"
        const val LOCAL = "Local"

        /**
         * Builds a new list on each call, with ALL first, and every entry has a channelCount of 0
         * and no icon.
         */
        fun getDefaultCategories(): List<Category> = listOf(
            Category(ALL),
            Category(NEWS),
            Category(ENTERTAINMENT),
            Category(SPORTS),
            Category(MOVIES),
            Category(MUSIC),
            Category(KIDS),
            Category(DOCUMENTARY),
            Category(RELIGIOUS),
            Category(GENERAL),
            Category(INTERNATIONAL),
            Category(LOCAL)
        )
    }
}
