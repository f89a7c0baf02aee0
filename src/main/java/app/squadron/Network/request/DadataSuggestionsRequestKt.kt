/*
 * Builds a bound whose value is "city"; JvmName sets the class name Java callers use.
 */
@file:JvmName("DadataSuggestionsRequestKt")

package app.squadron.Network.request

fun getCityBound(): DadataSuggestionsBound = DadataSuggestionsBound("city")
