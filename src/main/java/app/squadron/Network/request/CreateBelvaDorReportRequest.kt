/*
 * Holds a report period as two strings plus an interval that defaults to 1440.
 */
package app.squadron.Network.request

data class CreateBelvaDorReportRequest(val from: String, val to: String, val interval: Int = 1440)
