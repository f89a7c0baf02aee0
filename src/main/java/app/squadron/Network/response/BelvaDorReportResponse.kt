/*
 * Holds a report's state code and periods; state 3 means completed.
 */
package app.squadron.Network.response

data class BelvaDorReportResponse(
    val state: Int,
    val periods: List<BelvaDorReportResponsePeriod> = listOf()
){
    fun isCompleted(): Boolean = state == 3
}
