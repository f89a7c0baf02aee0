/*
 * Derives a locality identifier, a locality name and a full address string from one suggestion's
 * structured data.
 */
package app.squadron.Network.response

data class DadataSuggestion(
    val value: String,
    val data: DadataSuggestionData,
) {
    /**
     * City identifier first, then settlement, else empty.
     */
    val cityKladr: String
        get() = data.cityKladr ?: data.settlementKladr ?: ""

    val cityName: String
        get() = listOfNotNull(data.city, data.settlement).joinToString()

    val fullAddress: String
        get() {
            val street = listOfNotNull(data.streetType, data.street).joinToString(" ")
            // Parts join without separators, so "5", "k", "2" gives "5k2"; a blank street or house
            // is dropped below.
            val house = listOfNotNull(data.house, data.blockType, data.block).joinToString("")
            return listOfNotNull(
                data.city,
                data.settlement,
                street.takeIf { it.isNotBlank() },
                house.takeIf { it.isNotBlank() },
                data.flat,
            ).joinToString()
        }
}
