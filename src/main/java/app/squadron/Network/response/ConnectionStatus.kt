/*
 * Holds a connection flag and the last online time as text.
 */
package app.squadron.Network.response

data class ConnectionStatus(
    val isConnected: Boolean,
    val lastOnlineTime: String
)
