/*
 * Applies one price calculation result to CalculationsListFragment: a result response stores its
 * premium under priceKey, redraws the list and moves on to the next price, while an error response
 * shows its data in an error dialog.
 */
package app.obrodex.flow;

import app.squadron.Network.response.RenessansBaseCalculationResult;
import app.squadron.Network.response.RenessansCalculationErrorResponse;
import app.squadron.Network.response.RenessansCalculationResultResponse;

public final class CalculationResultConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {
    public final CalculationsListFragment fragment;
    public final String priceKey;

    public CalculationResultConsumer(CalculationsListFragment calculationsListFragment, String str) {
        this.fragment = calculationsListFragment;
        this.priceKey = str;
    }

    @Override
    public final void accept(Object value) {
        RenessansBaseCalculationResult result = (RenessansBaseCalculationResult) value;
        if (result instanceof RenessansCalculationResultResponse) {
            this.fragment.getPrices().put(this.priceKey, ((RenessansCalculationResultResponse) result).getData().getPremium());
            this.fragment.refreshItems();
            this.fragment.loadNextPrice();
        } else if (result instanceof RenessansCalculationErrorResponse) {
            // The second argument is empty because this path has no request text to show.
            this.fragment.showErrorDialog(((RenessansCalculationErrorResponse) result).getData(), "");
        }
    }
}
