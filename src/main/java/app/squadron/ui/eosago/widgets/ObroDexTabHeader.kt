/*
 * A tab header that shows a text read from XML attributes and sends clicks on that text to
 * TabHeaderClickListener. setActive and setValid restyle the text to mark the selected tab and
 * whether its content is valid.
 */
package app.squadron.ui.obrodex.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import app.squadron.util.StyleableIds
import app.obrodex.fieldlisteners.TabHeaderClickListener
import app.squadron.isuzu.R

class ObroDexTabHeader(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    var callback: ObroDexTabHeader.Callback? = null

    init {
        FrameLayout.inflate(context, R.layout.view_obrodex_tab_header, this)
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.textAttrs)
        findViewById<TextView>(R.id.text_view).text =
            typedArray.getString(0)
        typedArray.recycle()

        findViewById<TextView>(R.id.text_view).setOnClickListener(TabHeaderClickListener(this))
    }

    fun setActive(active: Boolean) {
        // Active headers get an underline background; inactive ones get none.
        findViewById<TextView>(R.id.text_view).background = if (active) {
            context.getDrawable(R.drawable.background_underline)
        } else {
            null
        }
    }

    fun setValid(valid: Boolean) {
        // Valid headers turn primary-colored with a check icon above the text; invalid ones are
        // black with no icon.
        findViewById<TextView>(R.id.text_view).setTextColor(
            context.getColor(if (valid) R.color.colorPrimary else R.color.black)
        )
        findViewById<TextView>(R.id.text_view).setCompoundDrawablesWithIntrinsicBounds(
            null,
            if (valid) context.getDrawable(R.drawable.ic_check) else null,
            null,
            null
        )
    }

    /**
     * Receives clicks on a header.
     */
    interface Callback {
        fun onHeaderClick(header: ObroDexTabHeader)
    }


}
