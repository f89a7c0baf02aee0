/*
 * Holds one report period's events and optional marks, defaulting to empty and null.
 */
package app.squadron.Network.response

data class BelvaDorReportResponsePeriod(
    val events: List<BelvaDorReportResponseEvent> = emptyList(),
    val marks: BelvaDorReportResponseMarks? = null
)
