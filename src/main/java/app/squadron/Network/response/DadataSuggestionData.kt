/*
 * Holds the structured address fields of one suggestion; Gson annotations map snake_case JSON keys
 * to camelCase properties, and unannotated fields use keys with the same names.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so an absent key reads as null; DadataSuggestion
 * relies on these nulls to fall back to other fields and skip address parts.
 */
data class DadataSuggestionData(
    @SerializedName("postal_code") val postalCode: String? = null,
    val country: String? = null,
    val region: String? = null,
    @SerializedName("region_type") val regionType: String? = null,
    val city: String? = null,
    @SerializedName("city_type") val cityType: String? = null,
    @SerializedName("city_kladr_id") val cityKladr: String? = null,
    val settlement: String? = null,
    @SerializedName("settlement_type") val settlementType: String? = null,
    @SerializedName("settlement_kladr_id") val settlementKladr: String? = null,
    val street: String? = null,
    @SerializedName("street_type") val streetType: String? = null,
    val house: String? = null,
    @SerializedName("block_type") val blockType: String? = null,
    val block: String? = null,
    val flat: String? = null,
    @SerializedName("kladr_id") val kladr: String? = null,
    val okato: String? = null,
)
