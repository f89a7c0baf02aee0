/*
 * Final step of adding a vehicle: it builds the header and back button, keeps the plate field
 * reformatted and upper-cased as the user types, and hands focus changes of the birth-date field
 * to CarAddingFocusListener. On creation it fetches profile data and vehicle info together and
 * passes the pair to ObroDexPresenter on the main thread. showDatePicker presets a picker from the
 * field's current text, and onDateSet writes a chosen date back into that field in the same dd
 * MMMM yyyy form that showDatePicker parses. Requests still pending are dropped in onDestroy.
 */
package app.squadron.ui;

import app.squadron.handlers.CarAddingFocusListener;
import app.squadron.handlers.ObroDexPresenter;
import app.squadron.handlers.SaveCarInfoClickListener;
import app.squadron.handlers.TimeDatePickerFragment;
import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.database.AssetReader;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.analytics.RemoteCommandStatus;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.obrodex.format.StringFormatter;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.squadron.App;
import app.squadron.isuzu.R;

import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

public class ScreenCarAddingFinal extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    public static final int DEFAULT_FLAGS = 0;
    /**
     * Holds the zipped request subscription so that onDestroy can cancel it; clear leaves the
     * container usable, unlike dispose.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public ApiService vehicleApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_car_add_final);

        // Logged on every onCreate, so a recreation such as a rotation logs the event again.
        AnalyticsLogger.logEvent(RemoteCommandStatus.ADD_VEHICLE_SUCCESS);

        BlockHeader header = new BlockHeader(this);
        LinearLayout parent = findViewById(R.id.parentLayout);
        parent.addView(header, 0);
        //add to parent then set text
        header.setHeaderText(getString(R.string.car_adding_title));

        //back
        Button back = findViewById(R.id.backToProfileButton);
        back.setOnClickListener(new SaveCarInfoClickListener(this));

        final TextInputEditText plateEdt = findViewById(R.id.plateEdt);

        vehicleApi = ApiClient.getRetrofit(0, true, true).create(ApiService.class);

        final TextInputEditText   birthEdt = findViewById(R.id.birthEdt);

        View.OnFocusChangeListener datePickerFocusListener = new CarAddingFocusListener(this,birthEdt);
        birthEdt.setOnFocusChangeListener(datePickerFocusListener);

        plateEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The listener is detached while the text is rewritten because replace fires
                // afterTextChanged again and would otherwise recurse without end; it is reattached
                // once the edit is done.
                plateEdt.removeTextChangedListener(this);

                String prevText = editable.toString();

                String newTExt = AssetReader.formatPlateNumber(prevText);

                // Replaces the whole content, from 0 to the current length, with the formatted
                // string in a single edit.
                editable.replace(0, editable.length(), newTExt, 0, newTExt.length());
                plateEdt.addTextChangedListener(this);
            }
        });

        //All caps
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.AllCaps();
        // setFilters replaces the field's whole filter array, so any filter declared for plateEdt
        // elsewhere, such as a length limit, no longer applies.
        plateEdt.setFilters(filters);

        // combine profile and vehicle requests into one pair
        io.reactivex.rxjava3.disposables.Disposable carInfoData = Single.zip(vehicleApi.getProfileData(), vehicleApi.getVehicleInfo(App.vehicleId), Pair::new)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ObroDexPresenter(this), error -> {
                    error.printStackTrace();
                    AppUtils.showToast(this, getString(R.string.something_gone_wrong));
                });

        // Both calls run on the io scheduler and both must succeed: zip emits one Pair of profile
        // and vehicle results to ObroDexPresenter on the main thread, while a failure of either
        // one goes to the error handler, which shows a toast.
        disposables.add(carInfoData);
    }

    /**
     * Opens TimeDatePickerFragment preset to currentDate, which must be in dd MMMM yyyy form with
     * month names of the default locale; null or empty means today. For example, "07 March 2021"
     * in an English locale gives day 7, month 2 and year 2021. Text that fails to parse is caught
     * below, and then no picker is shown.
     */
    public void showDatePicker(String currentDate){
        //String to date
        SimpleDateFormat stringDateFormatter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        stringDateFormatter.setTimeZone(TimeZone.getDefault());

        //date to number
        SimpleDateFormat dayFormatter = new SimpleDateFormat("dd", Locale.getDefault());
        dayFormatter.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat monthFormatter = new SimpleDateFormat("MM", Locale.getDefault());
        monthFormatter.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy", Locale.getDefault());
        yearFormatter.setTimeZone(TimeZone.getDefault());

        TimeDatePickerFragment newFragment = new TimeDatePickerFragment();
        Bundle bundle = new Bundle();

        //try parse to date. If empty then set current

        try {
            Date date;

            if(currentDate != null && !currentDate.equals("")){
                date = stringDateFormatter.parse(currentDate);
            } else {
                date = new Date();
            }

            bundle.putInt("day", Integer.parseInt(dayFormatter.format(date)));
            // One is subtracted because DatePicker months are zero-based, with January as 0;
            // onDateSet adds it back.
            bundle.putInt("month", Integer.parseInt(monthFormatter.format(date))-1);
            bundle.putInt("year", Integer.parseInt(yearFormatter.format(date)));

            newFragment.setArguments(bundle);

            newFragment.show(getSupportFragmentManager(), "timePicker");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        DebugLog.log(StringFormatter.concatInt("onDateSet  ", year), getClass());

        //From number to date, formatted.

        //From date to string
        SimpleDateFormat birthFormatter = new SimpleDateFormat("dd MM yyyy", Locale.getDefault());
        birthFormatter.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat stringDateFormatter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        stringDateFormatter.setTimeZone(TimeZone.getDefault());

        // Rebuilds a parseable string from the zero-based month: day 5, month 2, year 2020 gives
        // "5 3 2020", which formats as "05 March 2020" in an English locale, the form
        // showDatePicker reads back.
        String dateText = day+" "+(month+1)+" "+year;

        String date;

        try {
            Date dateRes = birthFormatter.parse(dateText);

            date = stringDateFormatter.format(dateRes);

        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure the field is left unchanged.
            return;
        }

        final TextInputEditText birthEdt = findViewById(R.id.birthEdt);
        birthEdt.setText(date);
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsLogger.logScreen("CarAddingFinal", getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
