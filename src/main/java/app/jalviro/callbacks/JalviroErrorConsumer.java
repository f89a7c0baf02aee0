/*
 * Rx error handler that ignores the error value and puts the JALVIRO screen into its error state
 * through showErrorState().
 */
package app.jalviro.callbacks;

import app.squadron.ui.jalviro.JalviroScreen;

public final class JalviroErrorConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {

    public final JalviroScreen screen;

    public JalviroErrorConsumer(JalviroScreen jalviroScreen) {
        this.screen = jalviroScreen;
    }

    @Override
    public void accept(Object error) {
        this.screen.showErrorState();
    }
}
