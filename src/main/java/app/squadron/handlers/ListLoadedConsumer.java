/*
 * RxJava consumer for FuelStationsFragment that takes a freshly loaded list. It shows or removes a
 * no-data placeholder inside swipeFrameLayout, then replaces the adapter's contents with the list.
 */
package app.squadron.handlers;

import android.view.View;
import android.widget.FrameLayout;

import app.squadron.isuzu.R;
import app.squadron.ui.NoDataBlock;

import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

public final class ListLoadedConsumer implements Consumer {
    public final FuelStationsFragment fragment;

    public ListLoadedConsumer(FuelStationsFragment fuelStationsFragment) {
        this.fragment = fuelStationsFragment;
    }

    @Override
    public final void accept(Object obj) {
        FuelStationsFragment fuelStationsFragment = this.fragment;
        // The cast throws ClassCastException if the stream emits anything other than a List.
        List dealers = (List) obj;


        final boolean isEmpty = dealers.isEmpty();
        View view = fuelStationsFragment.getView();
        // getView is null once the view is gone; the placeholder step is then skipped, but the
        // adapter below is still refilled.
        if (view != null) {
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.swipeFrameLayout);
            if (isEmpty) {
                fuelStationsFragment.dealersAdapter.notifyDataSetChanged();

                // The placeholder is created only once, so repeated empty loads do not stack
                // several placeholders.
                if (fuelStationsFragment.noDataBlock == null) {
                    fuelStationsFragment.noDataBlock = new NoDataBlock(view.getContext(), true);
                    fuelStationsFragment.noDataBlock.setHeaderText(view.getResources().getString(R.string.no_data));
                    frameLayout.addView(fuelStationsFragment.noDataBlock);
                }
            } else if (fuelStationsFragment.noDataBlock != null) {
                frameLayout.removeView(fuelStationsFragment.noDataBlock);
                fuelStationsFragment.noDataBlock = null;
            }
        }

        DealerAdapter adapter = fuelStationsFragment.dealersAdapter;
        // Clearing before addAll replaces the old contents fully; an empty result leaves the
        // adapter empty.
        adapter.dealers.clear();
        adapter.dealers.addAll(dealers);
        adapter.notifyDataSetChanged();


    }
}
