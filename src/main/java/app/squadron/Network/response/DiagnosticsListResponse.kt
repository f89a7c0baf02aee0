/*
 * Pairs a list of diagnostics rows with a count field.
 */
package app.squadron.Network.response

data class DiagnosticsListResponse(

        val data: List<DiagnosticsListItem> = emptyList(),
        val count: Int = 0
)
