/*
 * Used as an RxJava Consumer of the Disposable given at subscription. When the save chain is
 * subscribed, it looks up the screen's backToProfileButton, disables it and shows the wait text.
 * Nothing here turns the button back on.
 */
package app.squadron.handlers;

import android.widget.Button;

import app.squadron.isuzu.R;
import app.squadron.ui.ScreenCarAddingFinal;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Puts the save button in its wait state when the save requests start, so it cannot be pressed
 * twice.
 */
public final class ButtonWaitListener implements Consumer<Disposable> {
    public final ScreenCarAddingFinal screen;

    public ButtonWaitListener(ScreenCarAddingFinal screen) {
        this.screen = screen;
    }

    @Override
    public final void accept(Disposable disposable) {
        Button button = screen.findViewById(R.id.backToProfileButton);
        button.setEnabled(false);
        button.setText(screen.getString(R.string.button_wait));
    }
}
