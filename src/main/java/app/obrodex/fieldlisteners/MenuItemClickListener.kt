/*
 * Copies a popup menu choice into the field, storing the item id and writing its title as the
 * value.
 */
package app.obrodex.fieldlisteners

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import app.squadron.ui.obrodex.widgets.ObroDexField

class MenuItemClickListener(private val field: ObroDexField) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        field.selectedMenuId = menuItem.itemId
        field.updateValue(menuItem.toString())
        // Returning true marks the click as handled.
        return true
    }

}
