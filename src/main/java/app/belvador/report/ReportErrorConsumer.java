/*
 * Rx error handler for the history screen; the error value is ignored and the screen always falls
 * back to its no-data state.
 */
package app.belvador.report;

import app.squadron.isuzu.R;
import app.squadron.util.AppUtils;

public final class ReportErrorConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {

    public final HistoryFragment controller;

    public ReportErrorConsumer(HistoryFragment historyController) {
        this.controller = historyController;
    }

    @Override
    public void accept(Object error) {
        this.controller.showNoData();
        // The server error toast appears only while the fragment reports its menu as visible.
        if (this.controller.isMenuVisible()) {
            AppUtils.showToast(this.controller.getContext(), this.controller.getString(R.string.server_side_error));
        }
    }
}
