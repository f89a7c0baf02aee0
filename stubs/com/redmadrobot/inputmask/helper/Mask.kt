// Stand-in for input-mask-android's mask engine. Syntax: characters in [] are slots
// (0 digit, 9 optional digit, A letter, a optional letter, _ letter or digit, - optional letter
// or digit, or a custom Notation's character); characters in {} are fixed and go into the
// extracted value; other characters are fixed and only shown.
package com.redmadrobot.inputmask.helper

import com.redmadrobot.inputmask.model.Notation

class Mask(format: String, customNotations: List<Notation>) {

    class Result(val formatted: String, val extracted: String, val complete: Boolean)

    private sealed class Element {
        class Fixed(val char: Char, val extracted: Boolean) : Element()
        class Slot(val accepts: (Char) -> Boolean, val optional: Boolean) : Element()
    }

    private val elements = ArrayList<Element>()

    init {
        var section = ' '
        for (c in format) {
            when {
                section == ' ' && (c == '[' || c == '{') -> section = c
                section == '[' && c == ']' || section == '{' && c == '}' -> section = ' '
                section == '[' -> elements.add(slot(c, customNotations))
                else -> elements.add(Element.Fixed(c, section == '{'))
            }
        }
    }

    private fun slot(c: Char, customNotations: List<Notation>): Element.Slot {
        customNotations.firstOrNull { it.character == c }?.let { n ->
            return Element.Slot({ n.characterSet.contains(it) }, n.isOptional)
        }
        // An unknown character throws IllegalArgumentException here, where the library throws its
        // FormatError, and the library's ellipsis '…' is also unknown here.
        return when (c) {
            '0' -> Element.Slot(Char::isDigit, false)
            '9' -> Element.Slot(Char::isDigit, true)
            'A' -> Element.Slot(Char::isLetter, false)
            'a' -> Element.Slot(Char::isLetter, true)
            '_' -> Element.Slot(Char::isLetterOrDigit, false)
            '-' -> Element.Slot(Char::isLetterOrDigit, true)
            else -> throw IllegalArgumentException("unknown mask character '$c'")
        }
    }

    /** Fits the text into the mask; with autocomplete, fixed characters after the last input are added. */
    fun apply(text: String, autocomplete: Boolean): Result {
        val formatted = StringBuilder()
        val extracted = StringBuilder()
        var i = 0
        var next = 0
        while (next < elements.size) {
            val element = elements[next]
            if (element is Element.Fixed) {
                if (i < text.length && text[i] == element.char) i++
                else if (i >= text.length && !autocomplete) break
                formatted.append(element.char)
                if (element.extracted) extracted.append(element.char)
            } else if (element is Element.Slot) {
                while (i < text.length && !element.accepts(text[i])) i++
                if (i >= text.length) {
                    if (element.optional) { next++; continue }
                    break
                }
                formatted.append(text[i])
                extracted.append(text[i])
                i++
            }
            next++
        }
        // complete when no mandatory slot is left unfilled
        val complete = elements.drop(next).none { it is Element.Slot && !it.optional }
        return Result(formatted.toString(), extracted.toString(), complete)
    }
}
