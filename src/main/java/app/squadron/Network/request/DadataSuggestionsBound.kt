/*
 * Wraps one string value, used as the from and to bounds of DadataSuggestionsRequest.
 */
package app.squadron.Network.request

data class DadataSuggestionsBound(val value: String)
