/*
 * Shows and edits the user's profile as a RecyclerView list of InsuranceItem rows: photo, name,
 * surname, date of birth, email, account, optional biometric and PIN rows, and logout. On creation
 * the rows are filled from the local profile_list table, or from a bundled asset database in demo
 * mode, through manageJSON. Outside demo mode the server profile is then requested, and its
 * response passes through manageJSON again and replaces the stored row. Row taps go to
 * onItemClick, which opens dialogs, the date picker or other screens, and the save toolbar action
 * sends the edited fields back to the server. The items list, photoItem and adapter are shared
 * state: each handler changes them and then notifies the adapter.
 */
package app.squadron.ui;

import app.squadron.handlers.InsuranceItem;
import app.squadron.handlers.PhotoDeleteEventListener;
import app.squadron.handlers.PhotoSourceListener;
import app.squadron.handlers.OldProfileCancelListener;
import app.squadron.handlers.ProfileBitmapUpdater;
import app.squadron.handlers.DialogDismissListener;
import app.squadron.handlers.VkRequestCallback;
import app.squadron.handlers.TimeDatePickerFragment;
import app.squadron.handlers.ProfileFieldAdapter;
import app.squadron.util.DebugLog;
import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.squadron.util.AppUtils;
import app.database.AssetDatabase;
import app.database.AssetReader;
import app.database.DatabaseSaveHelper;
import app.database.SharedPrefsStorage;
import app.database.SettingsManager;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.dialogs.BiometricHelper;
import app.squadron.dialogs.ImageStorage;
import app.vk.users.UserPhotoRequest;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.squadron.App;
import app.squadron.isuzu.R;
import app.squadron.ui.profile.ProfileMainScreen;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Профиль
public class OldProfileScreen extends AppCompatActivity implements ProfileFieldAdapter.FieldListener, Callback<String>, DatePickerDialog.OnDateSetListener {

    /**
     * Adapter position of the photo row. onCreate adds photoItem first, so notifyItemChanged at
     * this index redraws only the photo.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Rows shown by the adapter. Handlers find a field by comparing the row name with localized
     * string resources, and onDateSet stops at the first match.
     */
    public final ArrayList<InsuranceItem> items = new ArrayList<>();
    /**
     * Photo row of type 5. Its image holds the current bitmap, and a non-null image adds the
     * delete option in onItemClick.
     */
    public InsuranceItem photoItem = new InsuranceItem(5);

    public ProfileFieldAdapter adapter;
    /**
     * Builder for the logout confirmation dialog, created anew on each tap of the logout row.
     */
    public AlertDialog.Builder dialogBuilder;

    /**
     * Key under which the profile photo is saved and loaded. Demo mode uses the fixed text "demo".
     * Otherwise the stored NUMBER value is returned with every '+' removed, so "+123" becomes
     * "123". An empty string is returned when the key is absent or its value is null.
     */
    public final String getPhoneNumber() {
        if (App.demoMode) return "demo";

        SharedPreferences preferences = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        String phone = null;
        if (preferences.contains("NUMBER")) {
            DebugLog.logDebug("GET DATA: " + preferences.getString("NUMBER", "null"), SharedPrefsStorage.class);
            phone = preferences.getString("NUMBER", null);
        } else {
            DebugLog.logDebug("NO DATA: " + "NUMBER", SharedPrefsStorage.class);
        }
        return phone != null ? phone.replace("+", "") : "";
    }

    /**
     * Copies each known field from the JSON into the matching row's title. A field that is
     * missing, JSON null, empty or the text "null" falls through and clears the title to "". With
     * autoCheck false, the same JSON also replaces the single stored profile row. A JSON exception
     * inside the loop returns early, skipping both the adapter refresh and the save.
     */
    public void manageJSON(JSONObject serverResponseJson, boolean autoCheck) {
        DebugLog.logDebug("manageJSON" + serverResponseJson, getClass());
        try {
            for (int i = 0; i < items.size(); i++) {
                InsuranceItem item = items.get(i);
                if (item.name.equals(getResources().getString(R.string.profile_name))) {
                    if (!serverResponseJson.isNull("name") && !serverResponseJson.getString("name").equals("") && !serverResponseJson.getString("name").equals("null")) {
                        item.title = serverResponseJson.getString("name");
                        // In demo mode with lang_checker equal to 1, the loaded value is replaced
                        // by a fixed sample name.
                        if (App.demoMode && getResources().getInteger(R.integer.lang_checker) == 1) {
                            item.title = "Ivan";
                        }
                        continue;
                    }
                } else if (item.name.equals(getResources().getString(R.string.profile_surname))) {
                    if (!serverResponseJson.isNull("surname") && !serverResponseJson.getString("surname").equals("") && !serverResponseJson.getString("surname").equals("null")) {
                        item.title = serverResponseJson.getString("surname");
                        if (App.demoMode && getResources().getInteger(R.integer.lang_checker) == 1) {
                            item.title = "Ivanov";
                        }
                        continue;
                    }
                } else if (item.name.equals(getResources().getString(R.string.profile_email))) {
                    if (!serverResponseJson.isNull("email") && !serverResponseJson.getString("email").equals("") && !serverResponseJson.getString("email").equals("null")) {
                        item.title = serverResponseJson.getString("email");
                        continue;
                    }
                } else if (item.name.equals(getResources().getString(R.string.profile_date_of_birth))) {
                    if (!serverResponseJson.isNull("dateOfBirth") && !serverResponseJson.getString("dateOfBirth").equals("")) {
                        String date = serverResponseJson.getString("dateOfBirth");
                        // The zero date "0001-01-01T00:00:00" is shown as 1 January 2000. If
                        // formatIsoToDate returns null, the title is cleared below.
                        if (date.equals("0001-01-01T00:00:00")) date = "2000-01-01T00:00:00";
                        date = AppUtils.formatIsoToDate(date);
                        if (date != null) {
                            if (date.equals("0001-01-01T00:00:00")) date = "2000-01-01T00:00:00";
                            item.title = date;
                            continue;
                        }
                    }
                } else {
                    // Rows that are not profile fields, such as photo, account, PIN and logout,
                    // keep their titles untouched.
                    continue;
                }
                // Reached only when a known field has no usable value, so an old value does not
                // stay on screen.
                item.title = "";
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Loads from local storage pass true so that reading the table never rewrites it. Only
        // server responses are persisted.
        if (!autoCheck) {
            DatabaseSaveHelper helper = new DatabaseSaveHelper(this, "profile_list");
            // Opens a writable handle only if the helper does not already hold one.
            if (helper.database == null) {
                helper.database = helper.getWritableDatabase();
            }
            ContentValues values = new ContentValues();
            // Keys are added in order. If a key is missing, getString throws and later keys are
            // skipped, but the insert below still runs with the values already put.
            try {
                values.put("name", serverResponseJson.getString("name"));
                values.put("surname", serverResponseJson.getString("surname"));
                values.put("dateOfBirth", serverResponseJson.getString("dateOfBirth"));
                values.put("email", serverResponseJson.getString("email"));
                values.put("phone", serverResponseJson.getString("phone"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            DebugLog.logDebug("updateProfile " + values.toString(), DatabaseSaveHelper.class);
            try {
                // Clearing before inserting leaves at most one row, which onCreate reads back with
                // moveToFirst.
                helper.clearTable();
                helper.database.insert(helper.tableName, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            helper.close();
        }
    }

    /**
     * Checks run in this order: photo type 5, the logout, account and PIN rows by name, date type
     * 6, text type 3 (no action), and finally the biometric switch.
     */
    public void onItemClick(InsuranceItem item) {
        if (item.type == 5) {
            // The gallery option is always present. Camera, VK and delete are added only when
            // available, so positions vary.
            List<String> options = new ArrayList<>();
            options.add(getString(R.string.profile_photo_from_gallery));
            // The camera option is offered only on devices reporting some camera.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                options.add(getString(R.string.profile_photo_from_camera));
            }

            Intent vkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vkontakte://"));
            if (getPackageManager().queryIntentActivities(vkIntent, 0).size() > 0) {
                options.add(getString(R.string.profile_photo_from_vk));
            }

            if (item.image != null) {
                options.add(getString(R.string.profile_delete_photo));
            }

            // Because the array is sized exactly, toArray fills it in place. PhotoSourceListener
            // therefore gets the labels in the order they are shown.
            CharSequence[] charSequences = new CharSequence[options.size()];
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setItems(options.toArray(charSequences), new PhotoSourceListener(this, charSequences));
            dialog.show();
            return;
        }

        if (item.name.equals(getResources().getString(R.string.profile_logout))) {
            // Confirm, cancel and back-cancel each use a shared listener instance, so the actual
            // logout work lives in those listeners.
            dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(OldProfileScreen.this, R.style.AlertDialogCustom));
            dialogBuilder.setTitle(getResources().getString(R.string.delete_confirm));
            dialogBuilder.setMessage(getResources().getString(R.string.delete_description));
            dialogBuilder.setPositiveButton(getResources().getString(R.string.button_confirm), PhotoDeleteEventListener.INSTANCE);
            dialogBuilder.setNegativeButton(getResources().getString(R.string.button_cancel), DialogDismissListener.INSTANCE);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setOnCancelListener(OldProfileCancelListener.INSTANCE);
            dialogBuilder.show();
            return;
        }

        // The account row opens the account and documents screens.
        if (item.name.equals(getResources().getString(R.string.profile_account))) {
            startActivity(new Intent(OldProfileScreen.this, ProfileMainScreen.class));
            return;
        }

        if (item.name.equals(getResources().getString(R.string.profile_change_pin))) {
            startActivity(new Intent(OldProfileScreen.this, ScreenNewPIN.class));
            return;
        }

        if (item.type == 6) {
            // The title is parsed as "dd MMMM yyyy" in the default locale, which is the format
            // onDateSet writes.
            String selectedDate = item.title;

            SimpleDateFormat fullFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            fullFormat.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
            dayFormat.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.getDefault());
            monthFormat.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            yearFormat.setTimeZone(TimeZone.getDefault());

            TimeDatePickerFragment timeDatePickerFragment = new TimeDatePickerFragment();
            Bundle args = new Bundle();
            // An empty title or a failed parse leaves the bundle without day, month and year keys.
            if (!selectedDate.isEmpty()) {
                try {
                    Date fullDate = fullFormat.parse(selectedDate);
                    if (fullDate != null) {
                        args.putInt("day", Integer.parseInt(dayFormat.format(fullDate)));
                        // The month is passed zero-based, as DatePicker expects. For example, "05
                        // March 2000" gives day 5, month 3 − 1 = 2 and year 2000.
                        args.putInt("month", Integer.parseInt(monthFormat.format(fullDate)) - 1);
                        args.putInt("year", Integer.parseInt(yearFormat.format(fullDate)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            timeDatePickerFragment.setArguments(args);
            timeDatePickerFragment.show(getSupportFragmentManager(), "timePicker");
            return;
        }

        // Name, surname and email rows are type 3 and have no click action.
        if (item.type == 3) return;

        if (item.name.equals(getString(R.string.profile_biometric))) {
            // The switch flips before acting. Turning it on opens the enrolment screen, and
            // turning it off removes the stored cipher text and IV. onResume recomputes the flag
            // from those two keys, so the switch shows on only if both are stored.
            item.checked = !item.checked;
            if (item.checked) {
                startActivity(new Intent(this, BiometricInitScreen.class));
            } else {
                SharedPrefsStorage storage;
                SettingsManager settingsManager = new SettingsManager(storage = new SharedPrefsStorage(App.getAppContext()));
                storage.removeKey("FINGERPRINT_AUTH_CIPHER_TEXT");
                settingsManager.storage.removeKey("FINGERPRINT_AUTH_IV");
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VK.onActivityResult returns true when it handled the result as a VK login. Only
        // otherwise are camera (100) and gallery (200) results processed here. A successful login
        // shows the loader and requests the user photo with VkRequestCallback.
        if (!VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken token) {
                DebugLog.logDebug("VK login success", getClass());
                findViewById(R.id.vkLoader).setVisibility(View.VISIBLE);
                VK.execute(new UserPhotoRequest(), new VkRequestCallback(OldProfileScreen.this));
            }

            @Override
            public void onLoginFailed(int errorCode) {
                DebugLog.logDebug("VK login error", getClass());
            }
        })) {
            if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
                // The camera result carries a bitmap in the "data" extra. It is saved under the
                // phone key first and then shown in the photo row.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                savePhoto(bitmap);
                setPhoto(bitmap);
            } else if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
                Uri selectedImage = data.getData();
                try {
                    // Gallery images are forced to 150×150 without filtering, so the aspect ratio
                    // is not kept.
                    Bitmap bitmap = Bitmap.createScaledBitmap(AssetReader.loadBitmap(this, selectedImage), 150, 150, false);
                    savePhoto(bitmap);
                    setPhoto(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The superclass receives only results that VK did not consume.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The header is inserted at index 0, above the list, and the bottom block is appended
        // after it.
        BlockHeader header = new BlockHeader(this);
        LinearLayout parent = (LinearLayout) findViewById(R.id.parentLayout);
        parent.addView(header, 0);
        header.setHeaderText(getResources().getString(R.string.more_profile));
        header.setBackButton(false);
        parent.addView(new BlockBottom(this, 3));

        // Row order here sets the adapter positions; the photo row must stay first to match
        // DEFAULT_INDEX.
        items.clear();
        items.add(photoItem);
        items.add(new InsuranceItem(getResources().getString(R.string.profile_name), "", getResources().getString(R.string.profile_name), 3));
        items.add(new InsuranceItem(getResources().getString(R.string.profile_surname), "", getResources().getString(R.string.profile_surname), 3));
        items.add(new InsuranceItem(getResources().getString(R.string.profile_date_of_birth), "", 6, true));
        items.add(new InsuranceItem(getResources().getString(R.string.profile_email), "\u2212", 3, true));
        items.add(new InsuranceItem(getResources().getString(R.string.profile_account), 1));
        // The biometric row needs non-demo mode and biometric support. The PIN row needs only
        // non-demo mode, so the number of rows varies.
        if (!App.demoMode && BiometricHelper.isBiometricAvailable()) {
            items.add(new InsuranceItem(getResources().getString(R.string.profile_biometric), 2));
        }
        if (!App.demoMode) {
            items.add(new InsuranceItem(getResources().getString(R.string.profile_change_pin)));
        }
        items.add(new InsuranceItem(getResources().getString(R.string.profile_logout)));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listView);
        adapter = new ProfileFieldAdapter(this, items, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // A previously saved photo is loaded by phone key before any profile data is read.
        Bitmap loadedPhoto = ImageStorage.loadImage(this, getPhoneNumber());
        if (loadedPhoto != null) {
            photoItem.image = loadedPhoto;
            adapter.notifyItemChanged(DEFAULT_INDEX);
        }

        // Демо-режим: профиль берётся из встроенной базы
        if (App.demoMode) {
            // Demo mode reads profile_list from the bundled asset database and passes it with
            // autoCheck true. Nothing is saved and no server request is made.
            SQLiteAssetHelper assetHelper = new AssetDatabase(this);
            SQLiteQueryBuilder builder;
            JSONObject serverResponseJson = new JSONObject();
            SQLiteDatabase db = assetHelper.getReadableDatabase();
            builder = new SQLiteQueryBuilder();
            builder.setTables("profile_list");
            Cursor cursor = builder.query(db, null, null, null, null, null, null);

            // An empty table leaves the JSON empty, so manageJSON clears every field title.
            if (cursor.moveToFirst()) {
                try {
                    serverResponseJson.put("name", cursor.getString(cursor.getColumnIndex("name")));
                    serverResponseJson.put("surname", cursor.getString(cursor.getColumnIndex("surname")));
                    serverResponseJson.put("dateOfBirth", cursor.getString(cursor.getColumnIndex("dateOfBirth")));
                    serverResponseJson.put("email", cursor.getString(cursor.getColumnIndex("email")));
                    serverResponseJson.put("phone", cursor.getString(cursor.getColumnIndex("phone")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            db.close();
            manageJSON(serverResponseJson, true);
        } else {
            // The cached profile is shown at once. getMobileUser is then queued with this activity
            // as callback, and onResponse refreshes the rows and the stored copy.
            DatabaseSaveHelper helper = new DatabaseSaveHelper(this, "profile_list");
            if (helper.database == null) {
                helper.database = helper.getReadableDatabase();
            }
            JSONObject serverResponseJson = new JSONObject();
            // Ordering by id and taking the first row reads the lowest id. manageJSON keeps only
            // one row in the table anyway.
            Cursor cursor = helper.database.rawQuery("SELECT * FROM " + helper.tableName + " ORDER BY id ASC", null);

            if (cursor.moveToFirst()) {
                try {
                    serverResponseJson.put("name", cursor.getString(cursor.getColumnIndex("name")));
                    serverResponseJson.put("surname", cursor.getString(cursor.getColumnIndex("surname")));
                    serverResponseJson.put("dateOfBirth", cursor.getString(cursor.getColumnIndex("dateOfBirth")));
                    serverResponseJson.put("email", cursor.getString(cursor.getColumnIndex("email")));
                    serverResponseJson.put("phone", cursor.getString(cursor.getColumnIndex("phone")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            manageJSON(serverResponseJson, true);
            helper.close();
            ApiService service = ApiClient.getRetrofit(0).create(ApiService.class);
            service.getMobileUser().enqueue(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Demo mode only shows a toast. Otherwise the rows are collected into a JSON request body.
        if (item.getItemId() == R.id.toolbar_save) {
            if (App.demoMode) {
                AppUtils.showToast(this, getString(R.string.profile_save_unavailable));
                return true;
            }
            DebugLog.logDebug("saveList", getClass());

            JSONObject jsonObject = new JSONObject();
            boolean noEmptyFields = true;

            try {
                jsonObject.put("patronymic", null);
                jsonObject.put("timeZone", null);
                jsonObject.put("lang", null);

                // Name, surname and email must be non-empty and not the minus placeholder, or they
                // fall through and mark the form incomplete. Any date other than the placeholder
                // continues even when parsing fails, so an unparseable or empty date is simply
                // left out of the request. Example: "05 March 2000" becomes "2000-03-05T00:00:00".
                for (int i = 0; i < items.size(); i++) {
                    InsuranceItem getItem = items.get(i);
                    if (getItem.name.equals(getResources().getString(R.string.profile_name))) {
                        if (!getItem.title.equals("\u2212") && !getItem.title.isEmpty()) {
                            jsonObject.put("name", getItem.title);
                            continue;
                        }
                    } else if (getItem.name.equals(getResources().getString(R.string.profile_surname))) {
                        if (!getItem.title.equals("\u2212") && !getItem.title.isEmpty()) {
                            jsonObject.put("surname", getItem.title);
                            continue;
                        }
                    } else if (getItem.name.equals(getResources().getString(R.string.profile_email))) {
                        if (!getItem.title.equals("\u2212") && !getItem.title.isEmpty()) {
                            jsonObject.put("email", getItem.title);
                            continue;
                        }
                    } else if (getItem.name.equals(getResources().getString(R.string.profile_date_of_birth))) {
                        if (!getItem.title.equals("\u2212")) {
                            String dateOfBirthText = getItem.title;
                            SimpleDateFormat simpleDateFormatStart = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                            SimpleDateFormat simpleDateFormatEnd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                            try {
                                Date date = simpleDateFormatStart.parse(dateOfBirthText);
                                if (date != null) {
                                    dateOfBirthText = simpleDateFormatEnd.format(date);
                                    jsonObject.put("dateOfBirth", dateOfBirthText);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                    } else {
                        continue;
                    }
                    noEmptyFields = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                noEmptyFields = false;
            }

            // The update is sent only when all three text fields are filled. Its response goes to
            // onResponse, which rewrites the rows and the stored profile.
            if (noEmptyFields) {
                DebugLog.logDebug("saveList " + jsonObject, getClass());
                ApiService service = ApiClient.getRetrofit(0).create(ApiService.class);
                service.updateMobileUser(jsonObject.toString()).enqueue(this);
            } else {
                AppUtils.showToast(this, getString(R.string.profile_empty_fields_error));
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The biometric switch is on only when both the cipher text and the IV decode to non-empty
        // arrays. The adapter is notified only when the shown state changes.
        if (BiometricHelper.isBiometricAvailable()) {
            SettingsManager settingsManager = new SettingsManager(new SharedPrefsStorage(App.getAppContext()));
            byte[] cipherText = settingsManager.getDecodedBytes("FINGERPRINT_AUTH_CIPHER_TEXT");
            byte[] ivParameters = settingsManager.getDecodedBytes("FINGERPRINT_AUTH_IV");
            boolean status = (cipherText.length > 0) && (ivParameters.length > 0);
            for (InsuranceItem getItem : items) {
                if (getItem.name.equals(getString(R.string.profile_biometric))) {
                    if (getItem.checked != status) {
                        getItem.checked = status;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
        // The screen view is logged on every resume, not only the first.
        AnalyticsLogger.logScreen("Profile", getClass().getSimpleName());
    }

    public final void savePhoto(Bitmap photo) {
        // Uses the same phone key that onCreate loads from, so the photo survives restarts.
        ImageStorage.saveImage(this, photo, getPhoneNumber());
    }

    public final void setPhoto(Bitmap photo) {
        photoItem.image = photo;
        adapter.notifyItemChanged(DEFAULT_INDEX);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation_toolbar, menu);
        // Makes the save action visible; onOptionsItemSelected handles its taps.
        menu.findItem(R.id.toolbar_save).setVisible(true);
        return true;
    }

    /**
     * Downloads the image at the first URL argument on a background thread, saves it under the
     * phone key, and posts ProfileBitmapUpdater to the UI thread to show it. Any exception is only
     * logged. getScreen gives the updater access to the outer activity.
     */
    public class PhotoDownloadTask extends AsyncTask<String, Void, Object> {
        private void loadPhoto(String imageUrl) {
            try {
                DebugLog.logDebug("LOADING " + imageUrl, getClass());
                URL url = new URL(imageUrl);
                DebugLog.logDebug(url + " PATH", getClass());
                final Bitmap photo = BitmapFactory.decodeStream(url.openStream());
                savePhoto(photo);
                runOnUiThread(new ProfileBitmapUpdater(this, photo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public PhotoDownloadTask() {
        }

        public OldProfileScreen getScreen() {
            return OldProfileScreen.this;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(String... sArr) {
            loadPhoto(sArr[0]);
            return null;
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // Handles both the profile fetch and the update call. Only a 200 response with a body is
        // parsed, and it is passed with autoCheck false so the stored row is replaced. Other codes
        // are only logged.
        DebugLog.logDebug(String.valueOf(response.code()), getClass());
        DebugLog.logDebug(response.message(), getClass());
        DebugLog.logDebug(response.raw().toString(), getClass());
        if (response.code() == 200 && response.body() != null) {
            try {
                manageJSON(new JSONObject(response.body()), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A network failure is only logged; the rows keep the cached values.
        DebugLog.logDebug("onFailure", getClass());
        t.printStackTrace();
    }

    // Нажали кнопку ОК на диалоге с датой
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker month is zero-based, hence the +1. For example, year 2000, month 2, day 5
        // becomes "5 3 2000", which is parsed with "dd MM yyyy" and reformatted to "05 March
        // 2000". A parse failure returns without changing any row.
        String date = day + " " + (month + 1) + " " + year;
        SimpleDateFormat simpleDateFormatStart = new SimpleDateFormat("dd MM yyyy", Locale.getDefault());
        SimpleDateFormat simpleDateFormatEnd = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        try {
            Date d = simpleDateFormatStart.parse(date);
            if (d != null) {
                date = simpleDateFormatEnd.format(d);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String itemName = getResources().getString(R.string.profile_date_of_birth);
        for (int i = 0; i < items.size(); i++) {
            InsuranceItem item = items.get(i);
            if (item.name.equals(itemName)) {
                items.get(i).title = date;
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

}
