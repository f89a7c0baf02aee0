/*
 * Handles a calculate response for CalculationsListFragment: on success it stores the returned
 * calculations, redraws the list and starts loading the next price; otherwise it shows the server
 * message together with the request that produced it.
 */
package app.obrodex.flow;

import app.squadron.Network.request.RenessansCalculateRequest;
import app.squadron.Network.response.RenessansCalculateResponse;

public final class CalculateResponseConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {
    public final CalculationsListFragment fragment;
    public final RenessansCalculateRequest request;

    public CalculateResponseConsumer(CalculationsListFragment calculationsListFragment, RenessansCalculateRequest renessansCalculateRequest) {
        this.fragment = calculationsListFragment;
        this.request = renessansCalculateRequest;
    }

    @Override
    public final void accept(Object value) {
        RenessansCalculateResponse raw = (RenessansCalculateResponse) value;
        if (raw.getSuccess()) {
            this.fragment.setCalculations(raw.getData());
            this.fragment.refreshItems();
            // Runs only after the new calculations are stored and the list refreshed.
            this.fragment.loadNextPrice();
            return;
        }
        CalculationsListFragment calculationsListFragment = this.fragment;
        String message = raw.getMessage();
        // The request's toMap() result, as text, becomes the second argument of showErrorDialog.
        String renessansCalculateRequest = this.request.toMap().toString();
        calculationsListFragment.showErrorDialog(message, renessansCalculateRequest);
    }
}
