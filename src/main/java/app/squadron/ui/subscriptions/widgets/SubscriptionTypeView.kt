/*
 * Inflates view_subscription_type into itself and redraws the name, tick, duration and price from
 * the current type whenever type is assigned.
 */
package app.squadron.ui.subscriptions.widgets

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.database.AssetReader
import app.squadron.isuzu.R
import app.subscriptions.callbacks.views.SubscriptionTypeClickListener
import app.subscriptions.model.SubscriptionsTypeItem

/**
 * One subscription type of the selection: its name, duration and price, ticked when chosen. A tap
 * reports the type to [callback].
 */
class SubscriptionTypeView(context: Context, type: SubscriptionsTypeItem) : LinearLayout(context) {

    interface Callback {
        fun onTypeSelected(type: SubscriptionsTypeItem)
    }

    var callback: Callback? = null

    /**
     * The initializer stores the constructor's type without running the setter, so init calls bind
     * itself. Later assignments rebind at once.
     */
    var type: SubscriptionsTypeItem = type
        set(value) {
            field = value
            bind()
        }

    init {
        orientation = VERTICAL
        // Inflated with attachToRoot true, so bind's findViewById finds the children inside this
        // view. bind must therefore come after this line.
        LayoutInflater.from(context).inflate(R.layout.view_subscription_type, this, true)
        setOnClickListener(SubscriptionTypeClickListener(this))
        bind()
    }

    private fun bind() {
        val name = findViewById<TextView>(R.id.type_name)
        name.text = type.name
        // The tick image sits left of the name, and the grey circle is drawn when isChecked is
        // false.
        name.setCompoundDrawablesWithIntrinsicBounds(
            if (type.isChecked) R.drawable.ic_check_circle_20dp else R.drawable.ic_grey_circle_20dp, 0, 0, 0
        )
        findViewById<TextView>(R.id.duration).text =
            resources.getQuantityString(R.plurals.years_plural, type.duration, type.duration)
        findViewById<TextView>(R.id.price).text =
            context.getString(R.string.price_with_currency, AssetReader.formatPrice(type.cost))
    }
}
