/*
 * Declares a contract for calculation results: a success flag, an untyped payload that may be
 * null, and an optional message.
 */
package app.squadron.Network.response

interface RenessansBaseCalculationResult {
	val success: Boolean
	val data: Any?
	val message: String?
}
