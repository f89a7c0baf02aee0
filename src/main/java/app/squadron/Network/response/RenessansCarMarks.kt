/*
 * A car make with its model list; models is a var, so it can be reassigned.
 */
package app.squadron.Network.response

data class RenessansCarMarks(
    val make: String = "",
    var models: List<RenessansCarModels> = emptyList(),
)
