/*
 * Runs a PIN change screen as three steps: check the stored PIN, enter a new one, then repeat it.
 * Keypad listeners, each built with this fragment, fill a six-digit PinView, and a text watcher
 * acts once six digits are present. The shared `stage` field picks the step, and `newPin` carries
 * the first entry into the repeat step. A confirmed PIN is saved under the "PIN" key, and the
 * hosting ChangePinScreen swaps in a success fragment.
 */
package app.squadron.handlers;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.database.SettingsManager;
import app.database.SharedPrefsStorage;
import app.squadron.App;
import app.squadron.isuzu.R;
import app.squadron.util.AppUtils;
import app.squadron.ui.ChangePinScreen;

import com.chaos.view.PinView;

public class PinFragment extends Fragment {

    /**
     * Step marker read by the text watcher: 0 checks the current PIN, 2 takes the new PIN, 3
     * checks the repeat.
     */
    public int stage = 0;
    public PinView pinView;
    /**
     * First new-PIN entry, held from step 2 until step 3 compares the repeat against it.
     */
    public String newPin;
    /**
     * Built when the fragment is constructed, from the application context rather than an
     * activity.
     */
    public final SettingsManager settings = new SettingsManager(new SharedPrefsStorage(App.getAppContext()));

    public PinFragment() {}

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((TextView) view.findViewById(R.id.headerPIN)).setText("Enter current PIN code");
        final PinView pinView = view.findViewById(R.id.pinView);
        this.pinView = pinView;
        // The view is disabled, so digits come in through the keypad listeners wired below.
        pinView.setEnabled(false);
        // The password variation masks the current PIN while it is being checked.
        this.pinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        this.pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Clearing the field calls this method again with length 0, so resets never
                // re-enter the switch.
                if (pinView.length() == 6) {
                    // getView() is non-null here because the watcher only fires while this view
                    // exists.
                    TextView headerText = getView().findViewById(R.id.headerPIN);
                    switch (stage) {
                        case 0: {
                            // The current PIN must be the stored one.
                            if (!pinView.getText().toString().equals(settings.storage.getString("PIN"))) {
                                AppUtils.showToast(getActivity(), getString(R.string.login_screen_wrong_pin));
                                pinView.setText("");
                                break;
                            }
                            stage = 2;
                            headerText.setText("Set new PIN code");
                            pinView.setText("");
                            // Dropping the password variation shows the new PIN's digits as they
                            // are typed.
                            pinView.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        }
                        case 2: {
                            newPin = pinView.getText().toString();
                            stage = 3;
                            headerText.setText("Repeat new PIN code");
                            pinView.setText("");
                            break;
                        }
                        case 3: {
                            // A repeat that differs starts the new PIN again; a match is stored.
                            if (!pinView.getText().toString().equals(newPin)) {
                                AppUtils.showToast(getActivity(), getString(R.string.login_screen_pin_notmatch));
                                // Returning to step 2 makes the next six digits overwrite newPin,
                                // so the user starts the new PIN again.
                                stage = 2;
                                headerText.setText("Set new PIN code");
                                pinView.setText("");
                                break;
                            }
                            // The new PIN is stored under the same "PIN" key that step 0 reads.
                            settings.storage.saveString(newPin, "PIN");
                            // The cast requires the host activity to be a ChangePinScreen; under
                            // any other host it throws ClassCastException.
                            ChangePinScreen activity = (ChangePinScreen) getActivity();
                            Log.i("TEST", "setSuccessScreen");
                            // The new fragment is recorded on the activity as well as placed in
                            // mainFrame, so the activity's currentFragment matches what is shown.
                            activity.currentFragment = new PinSuccessFragment();
                            FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                            transaction.replace(R.id.mainFrame, activity.currentFragment);
                            transaction.commit();
                            break;
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        ((TextView) getView().findViewById(R.id.number0)).setOnClickListener(new ZeroDigitListener(this));
        ((TextView) getView().findViewById(R.id.number1)).setOnClickListener(new OneDigitListener(this));
        ((TextView) getView().findViewById(R.id.number2)).setOnClickListener(new AppendTwoClickListener(this));
        ((TextView) getView().findViewById(R.id.number3)).setOnClickListener(new PinDigit3Listener(this));
        ((TextView) getView().findViewById(R.id.number4)).setOnClickListener(new PinDigit4Listener(this));
        ((TextView) getView().findViewById(R.id.number5)).setOnClickListener(new PinDigit5Listener(this));
        ((TextView) getView().findViewById(R.id.number6)).setOnClickListener(new PinDigit6Listener(this));
        ((TextView) getView().findViewById(R.id.number7)).setOnClickListener(new DigitSevenListener(this));
        ((TextView) getView().findViewById(R.id.number8)).setOnClickListener(new DigitKeyClickListener(this));
        ((TextView) getView().findViewById(R.id.number9)).setOnClickListener(new DigitNineListener(this));
        ((ImageView) getView().findViewById(R.id.eraseButton)).setOnClickListener(new EraseClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_pin, viewGroup, false);
    }
}
