/*
 * Each keypad key gets its own instance holding its index. onClick either shortens the PinView's
 * text or hands one digit to BiometricInitScreen.append.
 */
package unnamed;

import android.view.View;

import com.chaos.view.PinView;

import app.squadron.isuzu.R;
import app.squadron.ui.BiometricInitScreen;

/**
 * Keypad key of BiometricInitScreen: index 1 erases the last digit, 2 to 10 type the digits 0 to 8,
 * and 0 types 9.
 */
public final class PinKeyListener implements View.OnClickListener {
    public final int index;
    public final BiometricInitScreen screen;

    public PinKeyListener(int index, BiometricInitScreen screen) {
        this.index = index;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        if (index == 1) {
            PinView pinView = screen.findViewById(R.id.pinView);
            // On an empty PinView the erase key does nothing.
            if (pinView.length() > 0) {
                String str = pinView.getText().toString();
                pinView.setText(str.substring(0, str.length() - 1));
            }
        } else {
            // The digit is index - 2 except for index 0, so index 5 types "3" and index 0 types
            // "9".
            BiometricInitScreen.append(screen, String.valueOf(index == 0 ? 9 : index - 2));
        }
    }
}
