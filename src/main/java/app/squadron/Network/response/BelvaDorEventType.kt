package app.squadron.Network.response

/**
 * Each constant carries the numeric code the server sends in an event's type field; the codes must
 * stay unique for lookup by code.
 */
enum class BelvaDorEventType(val type: Int) {
    /**
     * неправильный старт;
     */
    WRONG_START(1),
    /**
     * агрессивное ускорение;
     */
    AGGRESSIVE_ACCELERATION(2),
    /**
     * агрессивное торможение;
     */
    AGGRESSIVE_BRAKING(3),
    /**
     * крутой поворот;
     */
    SHARP_TURN(4),
    /**
     * преодоление препятствий.
     */
    PASSING_OBSTACLES(5)
}
