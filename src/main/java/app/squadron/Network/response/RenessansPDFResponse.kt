/*
 * Shared contract that lets the PDF success and error replies be handled as one type.
 */
package app.squadron.Network.response

interface RenessansPDFResponse {
    val success: Boolean
    val message: String
}
