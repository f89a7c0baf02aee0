/*
 * Carries a query string with two bounds, either of which may be null.
 */
package app.squadron.Network.request

data class DadataSuggestionsRequest(
    val query: String,
    val from_bound: DadataSuggestionsBound?,
    val to_bound: DadataSuggestionsBound?
)
