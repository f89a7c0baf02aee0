/*
 * Opens the car-adding screen's date picker when the given text field gains focus, passing the
 * field's current text as the starting value.
 */
package app.squadron.handlers;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.squadron.ui.ScreenCarAddingFinal;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public final class CarAddingFocusListener implements View.OnFocusChangeListener {
    public final ScreenCarAddingFinal screen;
    public final TextInputEditText input;

    public CarAddingFocusListener(ScreenCarAddingFinal screen, TextInputEditText input) {
        this.screen = screen;
        this.input = input;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        ScreenCarAddingFinal carScreen = this.screen;
        AppCompatEditText editText = this.input;
        Objects.requireNonNull(carScreen);
        // Losing focus does nothing. A failure while opening the picker is printed and ignored.
        if (hasFocus) {
            try {
                carScreen.showDatePicker(editText.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
