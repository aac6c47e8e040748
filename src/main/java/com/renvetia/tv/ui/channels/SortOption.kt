/*
 * Lists the six orderings a channel list can be sorted by.
 */
package com.renvetia.tv.ui.channels

enum class SortOption {
    ORIGINAL_ORDER,
    NAME_ASC,
    NAME_DESC,
    CATEGORY,
    RECENTLY_WATCHED,
    FAVORITES_FIRST
}
