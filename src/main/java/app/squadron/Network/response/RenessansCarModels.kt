/*
 * Car model name and its category; both default to empty strings when not supplied.
 */
package app.squadron.Network.response

data class RenessansCarModels (
        val model: String = "",
        val category: String = ""
)
