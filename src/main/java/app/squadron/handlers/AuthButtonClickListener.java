/*
 * Handles the continue tap on the auth fragment, branching on the fragment's type field. Type 1
 * sends the phone value, prefixed with "+", and an optional email to AuthScreen. Types 4 and 42
 * store the first PIN entry and switch to the confirmation types 5 and 52, which compare the
 * second entry with the stored one. On a match the PIN goes to AuthScreen.savePin or, when there
 * is no AuthScreen, out as a BusEvent. On a mismatch a toast is shown and the type goes back to
 * the first-entry step.
 */
package app.squadron.handlers;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.squadron.App;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.api.BusEvent;
import app.squadron.isuzu.R;
import app.squadron.ui.AuthScreen;

import app.obrodex.format.StringFormatter;

public final class AuthButtonClickListener implements View.OnClickListener {
    public final AuthFragment screen;

    public AuthButtonClickListener(AuthFragment fragment) {
        this.screen = fragment;
    }

    @Override
    public final void onClick(View view) {
        final AuthFragment authFragment = this.screen;
        // This happens before any branch, and this method never re-enables the button on any path.
        authFragment.continueButton.setEnabled(false);
        authFragment.continueButton.setText(authFragment.getResources().getString(R.string.button_wait));
        int i = authFragment.type;
        if (i == 1) {
            App.demoMode = false;
            // An empty email field sends null rather than an empty string; for example,
            // extractedValue "123" is sent as "+123".
            if (authFragment.emailEdit.length() == 0) {
                authFragment.authScreen.postCredentials(StringFormatter.newBuilder("+").append(authFragment.extractedValue).toString(), null);
                return;
            }
            authFragment.authScreen.postCredentials(StringFormatter.newBuilder("+").append(authFragment.extractedValue).toString(), authFragment.emailEdit.getText().toString().trim());
        } else if (i == 42 || i == 4) {
            // first entry: remember it and ask for the confirmation (42 -> 52, 4 -> 5)
            try {
                // If the text is null, pendingValue keeps its previous value and the message goes
                // to DebugLog.throwIfDebug.
                authFragment.pendingValue = authFragment.pinView.getText().toString();
            } catch (NullPointerException e) {
                DebugLog.throwIfDebug(e.getMessage());
            }
            authFragment.type = i == 42 ? 52 : 5;
            authFragment.updateLayout();
        } else if (i != 52) {
            if (i == 5) {
                if (authFragment.pendingValue.equals(authFragment.pinView.getText().toString())) {
                    AuthScreen authScreen = authFragment.authScreen;
                    // With no AuthScreen, the PIN is posted on EventBus as BusEvent(6) under the
                    // key "PIN".
                    if (authScreen != null) {
                        authScreen.savePin(authFragment.pendingValue, true);
                        return;
                    }
                    String pin = authFragment.pendingValue;
                    BusEvent busEvent = new BusEvent(6);
                    busEvent.data.put("PIN", pin);
                    org.greenrobot.eventbus.EventBus.getDefault().post(busEvent);
                    return;
                }
                AppCompatActivity activity = authFragment.authScreen;
                activity = activity != null ? activity : authFragment.newPinScreen;
                AppUtils.showToast(activity, authFragment.getResources().getString(R.string.login_screen_pin_notmatch));
                // This returns to the first-entry step of the pair, so both entries are asked for
                // again.
                authFragment.type = 4;
                authFragment.updateLayout();
            }
        } else if (authFragment.pendingValue.equals(authFragment.pinView.getText().toString())) {
            AuthScreen authScreen = authFragment.authScreen;
            if (authScreen != null) {
                authScreen.savePin(authFragment.pendingValue, true);
                return;
            }
            String pin = authFragment.pendingValue;
            BusEvent busEvent = new BusEvent(6);
            busEvent.data.put("PIN", pin);
            org.greenrobot.eventbus.EventBus.getDefault().post(busEvent);
            return;
        } else if (authFragment.authScreen != null) {
            AppUtils.showToast(authFragment.authScreen, authFragment.getResources().getString(R.string.login_screen_pin_notmatch));
            authFragment.type = 42;
            authFragment.updateLayout();
        } else {
            AppUtils.showToast(authFragment.newPinScreen, authFragment.getResources().getString(R.string.login_screen_pin_notmatch));
            authFragment.type = 42;
            authFragment.updateLayout();
        }
    }
}
