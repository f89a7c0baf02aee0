/*
 * Applies a popup-menu choice to a row. When the chosen title differs from the row's label, it
 * stores the title, shows it and reports the row to the adapter's listener.
 */
package app.squadron.handlers;

import android.view.MenuItem;
import android.widget.PopupMenu;

public final class MenuItemSelectListener implements PopupMenu.OnMenuItemClickListener {
    public final CarItemsAdapter.SwitcherViewHolder holder;

    public MenuItemSelectListener(CarItemsAdapter.SwitcherViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        CarItemsAdapter.SwitcherViewHolder viewHolder = holder;
        String title = it.toString();
        // Choosing the label that is already set changes nothing and sends no notification.
        if (!viewHolder.item.label.equals(title)) {
            viewHolder.item.label = title;
            viewHolder.description.setText(title);
            CarItemsAdapter infoAdapter = viewHolder.adapter;
            EditableField item = viewHolder.item;
            ((CarInfoFragment) infoAdapter.listener).onInfoRowClicked(item);
        }
        // Returning true marks the menu click as handled.
        return true;
    }
}
