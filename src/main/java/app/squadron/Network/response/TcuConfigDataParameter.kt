/*
 * One parameter entry; apart from id, its name, type and value may be null.
 */
package app.squadron.Network.response

data class TcuConfigDataParameter(
    val id: Long,
    val name: String? = null,
    val type: Long? = null,
    val value: String? = null
)
