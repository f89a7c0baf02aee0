/*
 * RxJava consumer that ignores the value it receives and calls setLoadingState with Boolean.TRUE
 * on the car info fragment.
 */
package app.squadron.handlers;

import io.reactivex.rxjava3.functions.Consumer;

public final class SetTrueConsumer implements Consumer {
    public final CarInfoFragment presenter;

    public SetTrueConsumer(CarInfoFragment commandPresenter) {
        this.presenter = commandPresenter;
    }

    @Override
    public final void accept(Object obj) {
        this.presenter.setLoadingState(Boolean.TRUE);
    }
}
