/*
 * Save handler for the final car-adding screen. It gathers the plate and STS numbers into a car
 * info request and the surname, name and birth date into a profile request. It then sends both
 * through the screen's vehicleApi as one chained Completable. ButtonWaitListener, ExitRunnable and
 * the inline error handler move the screen between its waiting, closed and retry states.
 */
package app.squadron.handlers;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.squadron.App;
import app.squadron.Network.request.SaveCarInfoRequest;
import app.squadron.Network.request.SaveProfileDataRequest;
import app.squadron.isuzu.R;
import app.squadron.ui.ScreenCarAddingFinal;
import app.squadron.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class SaveCarInfoClickListener implements View.OnClickListener {
    public final ScreenCarAddingFinal screen;

    @Override
    public final void onClick(View view) {
        ScreenCarAddingFinal screen = this.screen;
        Objects.requireNonNull(screen);
        SaveCarInfoRequest request = new SaveCarInfoRequest();
        String plateNumber = ((EditText) screen.findViewById(R.id.plateEdt)).getText().toString();
        // An empty field leaves its request property unset instead of sending an empty string.
        if (!plateNumber.isEmpty()) {
            request.setPlateNumber(plateNumber);
        }
        String stsNumber = ((EditText) screen.findViewById(R.id.stsEdt)).getText().toString();
        if (!stsNumber.isEmpty()) {
            request.setStsNumer(stsNumber);
        }

        SaveProfileDataRequest profileRequest = new SaveProfileDataRequest();
        String surname = ((EditText) screen.findViewById(R.id.surnameEdt)).getText().toString();
        if (!surname.isEmpty()) {
            profileRequest.setSurname(surname);
        }
        String name = ((EditText) screen.findViewById(R.id.nameEdt)).getText().toString();
        if (!name.isEmpty()) {
            profileRequest.setName(name);
        }
        String birthText = ((EditText) screen.findViewById(R.id.birthEdt)).getText().toString();
        if (!birthText.isEmpty()) {
            // The input holds the day, the full month name and the year in the device locale; for
            // example 05 March 1990 in English becomes 1990-03-05T00:00:00, local midnight.
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

            String isoDate = null;
            try {
                Date parsedDate = inputFormat.parse(birthText);
                isoDate = outputFormat.format(parsedDate);
            } catch (Exception ignored) {
                // an unparseable date is sent as null
            }
            // Unlike an empty field, a date that fails to parse still calls the setter, with null.
            profileRequest.setDateOfBirth(isoDate);
        }

        // The car update runs first and the profile update after it; the button wait state comes
        // from the subscribe hook, the screen closes on completion, and an error is told and
        // gives the button back.
        screen.vehicleApi.updateCarInfo(App.vehicleId, request)
                .andThen(screen.vehicleApi.updateProfileData(profileRequest))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new ButtonWaitListener(screen))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new ExitRunnable(screen))
                .subscribe(NoOpRunnable.INSTANCE, error -> {
                    // Reached when either update fails; if the car update fails, andThen never
                    // sends the profile update. observeOn puts this handler on the main thread,
                    // where the toast and button changes are allowed.
                    error.printStackTrace();
                    AppUtils.showToast(screen, screen.getString(R.string.something_gone_wrong));
                    // Re-enables the save button and restores its label, undoing the wait state so
                    // the user can try again.
                    Button button = screen.findViewById(R.id.backToProfileButton);
                    button.setEnabled(true);
                    button.setText(screen.getString(R.string.button_save));
                });
    }

    public SaveCarInfoClickListener(ScreenCarAddingFinal screen) {
        this.screen = screen;
    }
}
