/*
 * VIN entry screen. A text watcher upper-cases the input, rejects any text with a character
 * outside vinAlphabet by restoring the last accepted vin, and enables saving only at exactly 17
 * characters. Save stores the VIN in App.carVin and sends either startAudit or
 * getAuthorizationByVin, depending on the stored ROLE. The hosting ScreenVIN receives the
 * response. A VIN already in App.carVin is restored when the view is created.
 */
package app.squadron.handlers;

import app.squadron.api.ApiService;
import app.squadron.api.ApiClient;
import app.database.SharedPrefsStorage;
import app.database.SettingsManager;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.analytics.RemoteCommandStatus;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.squadron.App;
import app.squadron.isuzu.R;
import app.squadron.ui.ScreenVIN;

import java.util.Arrays;

import org.json.JSONObject;

import retrofit2.Call;

public class VinEntryFragment extends Fragment {
    public Button saveButton;
    /**
     * Last accepted upper-case text; it is used to undo an input containing a rejected character.
     */
    public String vin = "";

    /**
     * Allowed characters: digits and capital letters without I, O and Q.
     */
    public String vinAlphabet = "0123456789ABCDEFGHJKLMNPRSTUVWXYZ";

    /**
     * Re-enables the save button that the click handler locked, restoring the continue label.
     */
    public void enableSaveButton() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        Button saveBtn = (Button) rootView.findViewById(R.id.saveScheduleButton);
        saveBtn.setEnabled(true);
        saveBtn.setText(getResources().getString(R.string.button_continue));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vin, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final EditText vinEdit = ((EditText) view.findViewById(R.id.VINEdt));

        AnalyticsLogger.logEvent(App.auditActive?RemoteCommandStatus.AUDIT_ADD_VEHICLE_VIN:RemoteCommandStatus.ADD_VEHICLE_VIN);

        vinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Upper-casing first means lowercase letters typed are accepted and shown in
                // capitals.
                String outText = editable.toString().toUpperCase();

                DebugLog.logDebug("afterTextChanged: " + outText + " " + outText.length(), getClass());

                if (outText.length() == 0) {
                    vin = "";
                    vinEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (saveButton != null)
                        saveButton.setEnabled(false);
                } else {
                    // The listener is removed because the setText calls below would otherwise
                    // re-enter this watcher.
                    vinEdit.removeTextChangedListener(this);

                    // Splitting on the empty string yields one-character strings; for example,
                    // "1HG" gives "1", "H" and "G", each checked against vinAlphabet.
                    String[] outTextSplit = outText.split("");
                    DebugLog.logDebug("extractedVIN: " + outText, getClass());
                    DebugLog.logDebug("outText.split: " + Arrays.toString(outTextSplit), getClass());

                    // restore the last accepted value if any char is outside vinAlphabet
                    for (String s: outTextSplit)
                    {
                        if (!vinAlphabet.contains(s))
                        {
                            AppUtils.showToast(App.getAppContext(), VinEntryFragment.this.getString(R.string.car_adding_vin_incorrect));
                            DebugLog.logDebug("BROKEN VALUE!", getClass());
                            // For example, with vin "1H" and input "1HO", the O is rejected and
                            // the field goes back to "1H".
                            vinEdit.setText(vin);
                            vinEdit.setSelection(vinEdit.length());
                            vinEdit.addTextChangedListener(this);
                            DebugLog.logDebug("TextWatcher return " + vin, getClass());
                            return;
                        }
                    }

                    DebugLog.logDebug("GOOD VALUE: " + outText, getClass());
                    vin = outText;
                    // The text is written back in upper case, and the cursor is moved to the end.
                    vinEdit.setText(outText);
                    vinEdit.setSelection(vinEdit.length());
                    vinEdit.addTextChangedListener(this);

                    // Any other length, shorter or longer, removes the check icon and disables
                    // saving.
                    if (vin.length() == 17) {
                        vinEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                        if (saveButton != null)
                            saveButton.setEnabled(true);
                    } else {
                        vinEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        if (saveButton != null)
                            saveButton.setEnabled(false);
                    }
                }
            }
        });

        saveButton = (Button) view.findViewById(R.id.saveScheduleButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled with the wait text until enableSaveButton runs,
                // including when the activity is null.
                saveButton.setEnabled(false);
                saveButton.setText(getResources().getString(R.string.button_wait));

                ScreenVIN activity = (ScreenVIN) getActivity();

                if (activity != null) {
                    String vinString = vinEdit.getText().toString();
                    DebugLog.logDebug("addCar: " + vinString, activity.getClass());

                    // Clears the user id and stores the entered VIN in App.carVin, which both
                    // requests below read.
                    App.vehicleId = null;
                    App.carVin = vinString;
                    SharedPrefsStorage sharedPrefsStorage = new SharedPrefsStorage(App.getAppContext());
                    SettingsManager settingsManager = new SettingsManager(sharedPrefsStorage);

                    // hasKey is checked first, so the role is read only when it was stored.
                    if (sharedPrefsStorage.hasKey("ROLE") && settingsManager.storage.getString("ROLE").equals("PlantAuditor")) {
                        DebugLog.logDebug("Audit: " + App.carVin, activity.getClass());

                        ApiService service = ApiClient.getRetrofit(5).create(ApiService.class);

                        JSONObject postDataParams = new JSONObject();
                        try {
                            postDataParams.put("vin", App.carVin);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        Call<String> serverCall = service.startAudit(postDataParams.toString());
                        serverCall.enqueue(activity);

                    } else {
                        ApiService service = ApiClient.getRetrofit(0).create(ApiService.class);
                        Call<String> serverCall = service.getAuthorizationByVin(App.carVin);
                        serverCall.enqueue(activity);
                    }


                }
            }
        });

        // Disabled until a valid VIN is entered, or restored from App.carVin below.
        saveButton.setEnabled(false);

        // setText runs the watcher above, which also copies the restored VIN into vin.
        if (App.carVin != null) {
            vinEdit.setText(App.carVin);
            vinEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);

            if (saveButton != null)
                saveButton.setEnabled(true);
        }
    }
}
