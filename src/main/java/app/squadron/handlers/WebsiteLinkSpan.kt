/*
 * Opens its stored url with ACTION_VIEW on a tap. Unlike PhoneLinkSpan it never reads the covered
 * text, so the target does not depend on what is shown.
 */
package app.squadron.handlers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View

/**
 * Makes the site address in SupportScreen's answer clickable: a tap opens [url] in the browser.
 * [length] is the length of the address in the text, which the caller spans.
 */
class WebsiteLinkSpan(private val context: Context, private val url: String, length: Int) : ClickableSpan() {
    override fun onClick(widget: View) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
