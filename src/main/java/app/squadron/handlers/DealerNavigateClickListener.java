/*
 * Row click listener that reads the holder's dealer at click time, so a recycled holder navigates
 * to the dealer it shows now. A holder with no dealer ignores the click. The helper builds the
 * intent from the dealer's latitude and longitude.
 */
package app.squadron.handlers;

import android.view.View;

import app.squadron.dialogs.NavigationHelper;
import app.squadron.models.Dealer;

/**
 * Navigation app button of a dealer row: opens the app with the dealer as destination.
 */
public final class DealerNavigateClickListener implements View.OnClickListener {
    public final DealerAdapter.DealerViewHolder holder;
    public final NavigationHelper helper;

    public DealerNavigateClickListener(DealerAdapter.DealerViewHolder holder, NavigationHelper helper) {
        this.holder = holder;
        this.helper = helper;
    }

    @Override
    public final void onClick(View view) {
        Dealer dealer = holder.dealer;
        if (dealer != null) {
            view.getContext().startActivity(helper.createIntent(dealer.getLat(), dealer.getLng()));
        }
    }
}
