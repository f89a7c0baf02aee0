/*
 * Serves Dadata suggestions to a list, with rows showing each suggestion's fullAddress and the
 * count following the suggestions list. Callers replace that list directly. Its filter does no
 * matching; it only reports the current list so the view either refreshes or is invalidated.
 */
package app.obrodex.ui.adapters

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import androidx.annotation.LayoutRes
import app.squadron.Network.response.DadataSuggestion

class AddressSuggestionAdapter(context: Context, @LayoutRes layoutRes: Int): ArrayAdapter<Any>(context, layoutRes) {
    /**
     * Assigning this list does not notify observers; the refresh comes from the filter's
     * publishResults.
     */
    var suggestions: List<DadataSuggestion> = emptyList()

    override fun getItem(position: Int): Any? {
        return suggestions[position].fullAddress
    }

    override fun getCount(): Int {
        return suggestions.size
    }

    override fun getFilter(): Filter {
        return object: Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                // A null constraint leaves count at 0, which publishResults treats as empty and
                // invalidates the data set.
                if (charSequence != null) {
                    filterResults.values = ArrayList(suggestions)
                    filterResults.count = suggestions.size
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if (results != null && results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }


}
