package app.belvador.report;

/**
 * Turns loading on when the subscription starts.
 */
public final class LoadingStartConsumer<T> implements r.a.m.d.d {

    public final HistoryController controller;

    public LoadingStartConsumer(HistoryController historyController) {
        this.controller = historyController;
    }

    @Override
    public void accept(Object disposable) {
        // Runs on subscribe, before any result arrives.
        this.controller.setLoading(true);
    }
}
