/*
 * ClickableSpan that, on tap, passes the widget and itself to spannedText, trims the result, and
 * starts an ACTION_SENDTO mailto intent from the context it was built with.
 */
package app.squadron.handlers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View

/**
 * Makes an e-mail address in SupportScreen's answers clickable: a tap starts a new message to the
 * address the span covers.
 */
class EmailLinkSpan(private val context: Context) : ClickableSpan() {
    override fun onClick(widget: View) {
        val address = spannedText(widget, this).trim()
        // The trimmed text is placed into the mailto URI as it is, without encoding.
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")))
    }
}
