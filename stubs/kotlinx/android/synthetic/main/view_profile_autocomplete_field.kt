// Stands in for the accessors that the Kotlin Android Extensions plugin (no longer available)
// generated in kotlinx.android.synthetic.main.view_profile_autocomplete_field.view:
// each one finds its view of layout/view_profile_autocomplete_field.xml by the app's R id.

package kotlinx.android.synthetic.main.view_profile_autocomplete_field.view

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.squadron.ui.obrodex.widgets.AutocompleteView
import android.widget.TextView
import app.squadron.isuzu.R

/**
 * A missing id throws here; the plugin's view accessors gave null.
 */
val View.container: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.container)!!
val View.field_label: TextView get() = findViewById<TextView>(R.id.field_label)!!
val View.field_hint: TextView get() = findViewById<TextView>(R.id.field_hint)!!
val View.field_value: TextView get() = findViewById<TextView>(R.id.field_value)!!
val View.autocomplete_view: AutocompleteView get() = findViewById<AutocompleteView>(R.id.autocomplete_view)!!
