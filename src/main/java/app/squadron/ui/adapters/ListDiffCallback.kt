/*
 * Gives DiffUtil the sizes of the two lists it was built with, leaving item comparison to
 * subclasses.
 */
package app.squadron.ui.adapters

import androidx.recyclerview.widget.DiffUtil

abstract class ListDiffCallback<ITEM>(val newItems: List<ITEM>, val oldItems: List<ITEM>) : DiffUtil.Callback() {
    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun getOldListSize(): Int {
        return oldItems.size
    }
}
