/*
 * Editor-action handler for the edit field of a car item row. On the done action with valid input,
 * it saves the edit and hides the soft keyboard.
 */
package app.squadron.handlers;

import android.os.IBinder;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final CarItemsAdapter.SwitcherViewHolder owner;

    public EditorActionListener(CarItemsAdapter.SwitcherViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        CarItemsAdapter.SwitcherViewHolder this_ = this.owner;

        // 6 is the "done" IME action
        if (i != 6 || !this_.valid) {
            // Returning false leaves other actions, and invalid input, to the default handling.
            return false;
        }
        this_.saveEdit();

        InputMethodManager imm = this_.inputManager;

        EditText editText = this_.editText;

        IBinder windowToken = editText.getWindowToken();

        imm.hideSoftInputFromWindow(windowToken, 0);
        // True marks the done action as consumed.
        return true;
    }
}
