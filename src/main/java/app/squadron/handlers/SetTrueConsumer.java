package app.squadron.handlers;

import r.a.m.d.d;

/**
 * Turns the presenter's loading state on whenever any value arrives; the value itself is ignored.
 */
public final class SetTrueConsumer implements d {
    public final CommandPresenter presenter;

    public SetTrueConsumer(CommandPresenter commandPresenter) {
        this.presenter = commandPresenter;
    }

    @Override
    public final void accept(Object obj) {
        this.presenter.setLoadingState(Boolean.TRUE);
    }
}
