package app.jalviro.callbacks

/**
 * Idle before any calculation; StateCalculated carries the JALVIRO cost and the prepayment.
 */
sealed class JalviroState {
    object StateIdle : JalviroState()
    data class StateCalculated(val cost: Double, val prepayment: Int) : JalviroState()
}
