/*
 * Maps the numeric event type to its enum constant, or null when none matches.
 */
package app.squadron.Network.response

data class BelvaDorReportResponseEvent(
    val type: Int,
){
    val eventType: BelvaDorEventType?
        get() = enumValues<BelvaDorEventType>().find {
            it.type == type
        }
}
