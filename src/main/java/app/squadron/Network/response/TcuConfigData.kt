/*
 * Groups a list of parameters under a required id; every other field may be null.
 */
package app.squadron.Network.response

data class TcuConfigData(
    val id: Long,
    val name: String? = null,
    val number: Long? = null,
    val parameters: List<TcuConfigDataParameter>? = emptyList()
)
