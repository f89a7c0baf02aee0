/*
 * Collects a person's names, birth date, document details and VIN, and flattens them into a string
 * map with snake_case keys.
 */
package app.squadron.Network.request

data class JalviroKBMNotRestrictedRequest(
    val firstName: String,
    val lastName: String,
    val secondName: String,
    val birthday: String,
    val documentType: DocumentType,
    val documentSeries: String,
    val documentNumber: String,
    val vin: String
) {
    /**
     * Always sets type to FIZ_NOT_RESTRICTED; every other entry copies a property unchanged,
     * except document_type, which is converted from the enum.
     */
    fun toMap(): Map<String, String> = mapOf(
        "type" to "FIZ_NOT_RESTRICTED",
        "first_name" to firstName,
        "last_name" to lastName,
        "second_name" to secondName,
        "dob" to birthday,
        "document_type" to when (documentType) {
            // As an expression, this when must cover every DocumentType, so a new constant without
            // a branch will not compile.
            DocumentType.PASSPORT -> "passport"
            DocumentType.DRIVER_LICENSE -> "license"
        },
        "document_series" to documentSeries,
        "document_number" to documentNumber,
        "vin" to vin
    )

    enum class DocumentType {
        PASSPORT, DRIVER_LICENSE
    }
}
