// Stand-in for input-mask-android's Notation: a mask character standing for a set of characters.
package com.redmadrobot.inputmask.model

data class Notation(val character: Char, val characterSet: String, val isOptional: Boolean)
