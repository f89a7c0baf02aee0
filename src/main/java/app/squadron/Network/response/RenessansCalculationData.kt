/*
 * Holds one company's calculation status and premium as strings, plus its nested response.
 */
package app.squadron.Network.response

data class RenessansCalculationData(
	val companyId: String,
	val company: String,
	val status: String,
	val premium: String,
	val response: RenessansCalculationDataResult
)
