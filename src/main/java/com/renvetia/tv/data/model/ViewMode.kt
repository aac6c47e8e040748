/*
 * Enumerates the two view modes: grid and list.
 */
package com.renvetia.tv.data.model

enum class ViewMode {
    GRID, LIST
}
