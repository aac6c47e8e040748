/*
 * Lists the three ways a channel list can be filtered.
 */
package com.renvetia.tv.ui.channels

enum class FilterOption {
    ALL,
    FAVORITES,
    BY_CATEGORY
}
