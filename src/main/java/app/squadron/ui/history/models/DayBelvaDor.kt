/*
 * Holds a driving score mark and counts of specific risky driving events.
 */
package app.squadron.ui.history.models

data class DayBelvaDor (
    val mark: Double,
    val wrongStarts: Int,
    val aggressiveAccelerations: Int,
    val aggressiveBraking: Int,
    val sharpTurns: Int,
    val passingObstacles: Int)
