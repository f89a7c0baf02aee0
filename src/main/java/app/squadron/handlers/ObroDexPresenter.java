/*
 * Fills the final car-adding screen's fields from a Pair of profile and vehicle responses. Name,
 * surname, birth date, plate and STS number are each written only when the value is not blank, so
 * other fields keep their current text. The birth date is converted from the server's timestamp
 * pattern to day, month name and year in the default locale. The plate and STS numbers are
 * reformatted through AssetReader before display.
 */
package app.squadron.handlers;

import app.crypto.StringUtils;
import app.database.AssetReader;

import android.util.Pair;
import android.widget.EditText;

import app.squadron.Network.response.ProfileDataResponse;
import app.squadron.Network.response.VehicleInfoResponse;
import app.squadron.isuzu.R;
import app.squadron.ui.ScreenCarAddingFinal;

import java.text.SimpleDateFormat;
import java.util.Locale;

import io.reactivex.rxjava3.functions.Consumer;

public final class ObroDexPresenter implements Consumer {
    public final ScreenCarAddingFinal screen;

    public ObroDexPresenter(ScreenCarAddingFinal screen) {
        this.screen = screen;
    }

    @Override
    public final void accept(Object o) {
        // This unchecked cast requires that the stream emit a Pair with the profile first and the
        // vehicle second.
        Pair<ProfileDataResponse, VehicleInfoResponse> profiles = (Pair<ProfileDataResponse, VehicleInfoResponse>) o;
        ScreenCarAddingFinal screen2 = screen;
        ProfileDataResponse profile = profiles.first;
        VehicleInfoResponse vehicle = profiles.second;
        if (StringUtils.isNotBlank(profile.getName())) {
            EditText nameEdt = screen2.findViewById(R.id.nameEdt);
            nameEdt.setText(profile.getName());
        }

        if (StringUtils.isNotBlank(profile.getSurname())) {
            EditText surnameEdt = screen2.findViewById(R.id.surnameEdt);
            surnameEdt.setText(profile.getSurname());
        }

        // Besides blank values, the one fixed timestamp compared here is treated as having no
        // birth date.
        if (StringUtils.isNotBlank(profile.getDateOfBirth()) && !profile.getDateOfBirth().equals("0001-01-01T00:00:00")) {
            String birthDate = profile.getDateOfBirth();
            // The input follows the pattern yyyy-MM-dd'T'HH:mm:ss, and the output dd MMMM yyyy
            // spells out the month in the device's language.
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            SimpleDateFormat dateFormatOut = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            String formated;

            try {
                formated = dateFormatOut.format(serverFormat.parse(birthDate));
            } catch (Exception e) {
                formated = null;
            }

            if (formated != null) {
                EditText birthEdt = screen2.findViewById(R.id.birthEdt);
                birthEdt.setText(formated);
            }

        }

        if (StringUtils.isNotBlank(vehicle.getPlateNumber())) {
            EditText plateEdt = screen2.findViewById(R.id.plateEdt);
            plateEdt.setText(AssetReader.formatPlateNumber(vehicle.getPlateNumber()));
        }

        if (StringUtils.isNotBlank(vehicle.getStsNumber())) {
            EditText stsEdt = screen2.findViewById(R.id.stsEdt);
            stsEdt.setText(AssetReader.formatStsNumber(vehicle.getStsNumber()));
        }
    }

}
