/*
 * Rx consumer that switches the given HistoryFragment into its loading state; the value it
 * receives is ignored.
 */
package app.belvador.report;

public final class LoadingStartConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {

    public final HistoryFragment controller;

    public LoadingStartConsumer(HistoryFragment historyController) {
        this.controller = historyController;
    }

    @Override
    public void accept(Object disposable) {
        this.controller.setLoading(true);
    }
}
