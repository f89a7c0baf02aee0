/*
 * Marks one car in the list as reloading when its row is clicked. The holder's current adapter
 * position selects the entry in the owning CarListScreen's carItems. The whole list is then handed
 * back to the adapter so that row redraws.
 */
package app.squadron.handlers;

import android.view.View;

import app.squadron.ui.CarListScreen;

public final class ReloadItemClickListener implements View.OnClickListener {
    public final CarListAdapter.CarViewHolder owner;

    public ReloadItemClickListener(CarListAdapter.CarViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        CarListAdapter.CarViewHolder cHolder = owner;
        CarListAdapter.ListScreenOwner owner = cHolder.adapter.screen;
        int adapterPosition = cHolder.getAdapterPosition();
        CarListScreen carListScreen = (CarListScreen) owner;
        carListScreen.carItems.get(adapterPosition).isReloading = true;
        carListScreen.adapter.updateItems(carListScreen.carItems);

    }
}
