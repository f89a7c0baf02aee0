/*
 * Dials the number a span covers. At click time the span finds its own bounds in the clicked
 * TextView and reads the text between them.
 */
package app.squadron.handlers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Makes a phone number in SupportScreen's answers clickable: a tap opens the dialer with the
 * number the span covers.
 */
class PhoneLinkSpan(private val context: Context) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Keeps only digits and '+', so "+7 (900) 123-45-67" becomes "+79001234567".
        val number = spannedText(widget, this).filter { it.isDigit() || it == '+' }
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }
}

/** The text a span covers in the TextView it was clicked in. */
internal fun spannedText(widget: View, span: Any): String {
    // Assumes the clicked view is a TextView whose text is Spanned; any other view fails the cast.
    val text = (widget as TextView).text as Spanned
    return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString()
}
