/*
 * Identifies a company by its numeric id and its name.
 */
package app.squadron.Network.response

data class RenessansCalculationCompany(
	val id: Int,
	val name: String
)
