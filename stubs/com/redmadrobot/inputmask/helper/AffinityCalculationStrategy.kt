// Stand-in for input-mask-android's AffinityCalculationStrategy (how a mask is chosen among the
// primary and affine formats).
package com.redmadrobot.inputmask.helper

enum class AffinityCalculationStrategy {
    /**
     * The library also has PREFIX and capacity strategies.
     */
    WHOLE_STRING
}
