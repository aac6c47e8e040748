/*
 * Names the four states a connection indicator can show.
 */
package com.renvetia.tv.ui.components

enum class ConnectionStatus {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    ERROR
}
