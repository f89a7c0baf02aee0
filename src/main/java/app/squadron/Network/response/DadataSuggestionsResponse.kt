/*
 * Top-level response object holding the list of address suggestions.
 */
package app.squadron.Network.response

data class DadataSuggestionsResponse(
    val suggestions: List<DadataSuggestion>,
)
