/*
 * values() returns these three in declared order; JalviroScreen.basePrices maps each one.
 */
package app.squadron.ui.jalviro

/**
 * Car kinds that per-minute KASKO prices; the order matters, since ordinal 2 (UAZ_COMMON) takes
 * the larger prepayment.
 */
enum class JalviroCarType {
    FORD_COMMON,
    UAZ_SGR,
    UAZ_COMMON
}
