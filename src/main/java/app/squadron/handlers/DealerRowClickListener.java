/*
 * Row tap handler for DealerAdapter: it flips the adapter's single selection, sets every dealer's
 * opened flag to match it, and then redraws the whole list.
 */
package app.squadron.handlers;

import android.view.View;

import app.squadron.models.Dealer;

/**
 * Tapping a dealer row selects that dealer: it alone is opened, which shows its route block and
 * highlight. Tapping the selected row again closes it.
 */
public final class DealerRowClickListener implements View.OnClickListener {
    public final DealerAdapter.DealerViewHolder holder;

    public DealerRowClickListener(DealerAdapter.DealerViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        DealerAdapter adapter = holder.adapter;
        // The comparison is by reference. Tapping the dealer that is already selected gives null,
        // so afterwards nothing is selected.
        Dealer selected = holder.dealer == adapter.selectedDealer ? null : holder.dealer;
        adapter.selectedDealer = selected;
        for (Dealer dealer : adapter.dealers) {
            // Every dealer is reset here, so at most one stays opened; when selected is null, all
            // of them close.
            dealer.setOpened(dealer == selected);
        }
        adapter.notifyDataSetChanged();
    }
}
