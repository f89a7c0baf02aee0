/*
 * Pairs an FAQ question with its answer; toString prints both.
 */
package app.ui.onboarding.items

data class FaqQuestion(val question: String, val answer: CharSequence) {

    override fun toString(): String {
        return "FAQQuestion(question=$question, answer=$answer)"
    }
}
