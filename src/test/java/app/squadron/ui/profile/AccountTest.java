/*
 * Checks the account and document screens against the fake backend's first user. The screens are
 * reached from the old profile screen or launched directly. Each test fills or seeds fields, then
 * saves through the menu's save item. It waits for the matching POST and reads the stored user or
 * car JSON to confirm what was sent. Photo choices go through the latest alert dialog and a
 * simulated activity result, with fake gallery and camera handlers registered and the VK API call
 * replaced for the VK path.
 */
package app.squadron.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.vk.api.sdk.VK;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.squadron.TestHost;
import app.squadron.isuzu.R;
import app.squadron.ui.OldProfileScreen;
import app.squadron.ui.profile.models.DocumentPhoto;
import app.squadron.ui.profile.widgets.ProfileAutocompleteField;
import app.squadron.ui.profile.widgets.ProfileField;

/** The account and the documents: ProfileMainScreen, reached from the profile's account row. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public final TestHost host = new TestHost();

    /**
     * The backend's JSON for the signed-in user, which saves modify in place; documents() reads
     * from it.
     */
    private JsonObject user;

    /**
     * Signs in, keeps the backend user, and follows the profile's account row to the main account
     * screen.
     */
    private ProfileMainScreen openMain() throws Exception {
        host.signIn();
        user = host.server.backend.users.get(0);
        OldProfileScreen profile = host.launch(OldProfileScreen.class);
        ProfileTest.row(profile, ProfileTest.rowOf(profile, R.string.profile_account)).performClick();
        return (ProfileMainScreen) host.next();
    }

    private static ProfileField field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private JsonObject documents() {
        return user.getAsJsonObject("documents");
    }

    /** The gallery and camera as the host offers them. */
    private void installPickers() {
        // Registers an activity for the gallery pick and camera capture intents so that package
        // manager queries for them find a handler.
        for (Intent picker : new Intent[]{new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "host.pickers";
            app.activityInfo.name = picker.getAction();
            shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(picker, app);
        }
    }

    /** Picks the dialog item with the label and returns what the screen asked to start. */
    private static Intent choose(Activity screen, int label) {
        // Clicks every dialog item whose text equals the label, then returns the intent the screen
        // started for a result. The caller feeds a result back to the screen with that same
        // intent.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        String wanted = screen.getString(label);
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            if (wanted.equals(menu.getListView().getAdapter().getItem(i).toString())) shadowOf(menu).clickOnItem(i);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    @Test
    public void theAccountIsShownEditedAndSaved() throws Exception {
        // The seeded documents supply the fields the account screen shows, including an 8×8 PNG as
        // a Base64 photo so the photo view becomes visible.
        JsonObject seed = new JsonObject();
        seed.addProperty("middleName", "Ivanovich");
        seed.addProperty("receiveAdverts", true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        seed.addProperty("userImage", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        host.server.backend.users.get(0).add("documents", seed);
        ProfileMainScreen main = openMain();
        host.until("the account name", () -> ((TextView) main.findViewById(R.id.account_name)).getText().toString().equals("Petrov Ivan"));
        host.until("the photo", () -> main.findViewById(R.id.photo_view).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.account_container).performClick();
        ProfileAccountScreen account = (ProfileAccountScreen) host.next();
        host.until("the account", () -> field(account, R.id.middle_name_input).getValue().equals("Ivanovich"));
        assertEquals("Ivan", field(account, R.id.name_input).getValue());
        assertEquals("driver@mail.example", field(account, R.id.email_input).getValue());
        assertEquals("79000000001", field(account, R.id.phone_input).getValue());
        assertTrue(((SwitchCompat) account.findViewById(R.id.advert_switch)).isChecked());
        assertEquals(View.VISIBLE, account.findViewById(R.id.photo_view).getVisibility());
        String birthday = ((TextView) account.findViewById(R.id.birthday_value)).getText().toString();
        assertFalse(birthday.isEmpty());

        // Only the name and the advert switch change, so the save below shows that changed and
        // unchanged fields are both sent.
        field(account, R.id.name_input).applyValue("Pyotr");
        ((SwitchCompat) account.findViewById(R.id.advert_switch)).setChecked(false);
        shadowOf(account).clickMenuItem(R.id.save);
        // The save is asynchronous, so the test waits for the account POST before reading the
        // backend user.
        host.until("the account saved", () -> host.server.last("POST", "/mobile-bank/users/user-1/account") != null);
        assertEquals("Pyotr", user.get("firstName").getAsString());
        // The test never edits the birthday, so this value is the user's existing birthday sent
        // back unchanged.
        assertEquals("1990-05-17T00:00:00", user.get("birthday").getAsString());
        // The same save also writes the name, middle name and advert flag into the user's
        // documents object.
        assertEquals("Pyotr", documents().get("name").getAsString());
        assertEquals("Ivanovich", documents().get("middleName").getAsString());
        assertFalse(documents().get("receiveAdverts").getAsBoolean());
    }

    @Test
    public void aBirthdaySavedOnTheAccountShowsOnTheProfile() {
        host.signIn();
        ProfileAccountScreen account = host.launch(ProfileAccountScreen.class);
        TextView birthday = account.findViewById(R.id.birthday_value);
        host.until("the account", () -> !birthday.getText().toString().isEmpty());
        birthday.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 1 is the second month, and the field reads
        // 03.02.1985.
        picker.updateDate(1985, 1, 3);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03.02.1985", birthday.getText().toString());
        shadowOf(account).clickMenuItem(R.id.save);
        host.until("the account saved", () -> host.server.last("POST", "/mobile-bank/users/user-1/account") != null);

        OldProfileScreen profile = host.launch(OldProfileScreen.class);
        // Item 3 of the old profile screen's list shows the saved birthday in its long form.
        host.until("the date of birth", () -> "03 February 1985".equals(profile.items.get(3).title));
    }

    @Test
    public void aPauseBeforeTheLoadsArriveStillFillsTheForms() {
        host.signIn();
        JsonObject seed = new JsonObject();
        seed.addProperty("passportNumber", "4510 123456");
        host.server.backend.users.get(0).add("documents", seed);
        // Each screen is paused and resumed before its data arrives; the waits below check that
        // the late results still fill the fields.
        ProfileAccountScreen account = Robolectric.buildActivity(ProfileAccountScreen.class).create().start().resume().pause().resume().get();
        ProfileOwnerDocumentsScreen owner = Robolectric.buildActivity(ProfileOwnerDocumentsScreen.class).create().start().resume().pause().resume().get();
        host.until("the account", () -> field(account, R.id.name_input).getValue().equals("Ivan"));
        host.until("the owner documents", () -> field(owner, R.id.passport_number).getValue().equals("4510 123456"));
    }

    @Test
    public void theAccountPhotoIsUploadedFromTheGalleryOrVkAndDeleted() throws Exception {
        installPickers();
        host.signIn();
        user = host.server.backend.users.get(0);
        ProfileAccountScreen account = host.launch(ProfileAccountScreen.class);
        File picture = ProfileTest.pngFile(host, "gallery.png");

        account.findViewById(R.id.photo_placeholder).performClick();
        Intent pick = choose(account, R.string.profile_photo_from_gallery);
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The wait starts only once the documents object exists, since the user has none before
        // the first upload.
        host.until("the upload", () -> documents() != null && !documents().get("userImage").getAsString().isEmpty());
        assertEquals(View.VISIBLE, account.findViewById(R.id.photo_view).getVisibility());
        byte[] sent = Base64.decode(documents().get("userImage").getAsString(), Base64.DEFAULT);
        // The bytes sent decode as a bitmap 150 pixels wide.
        assertEquals(150, android.graphics.BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());

        RecordedRequest first = host.server.last("POST", "/mobile-bank/users/user-1/image");
        // The VK API is replaced by a stub whose response gives the local picture's URI as the
        // 200-pixel photo, so the VK path downloads a file the test controls.
        VK.api = (method, params, token) -> new JSONObject().put("response",
                new JSONArray().put(new JSONObject().put("photo_200", Uri.fromFile(picture).toString())));
        account.findViewById(R.id.photo_view).performClick();
        Intent login = choose(account, R.string.profile_photo_from_vk);
        shadowOf(account).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "vk-token"));
        // The VK upload is detected when the last image POST is a different request object from
        // the gallery upload's.
        host.until("the VK photo uploaded", () -> host.server.last("POST", "/mobile-bank/users/user-1/image") != first);

        account.findViewById(R.id.photo_view).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The last item of the photo menu is taken as the delete choice.
        shadowOf(menu).clickOnItem(menu.getListView().getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, account.findViewById(R.id.photo_placeholder).getVisibility());
        // The placeholder comes back at once, while the backend photo is cleared only after the
        // request completes.
        host.until("the photo deleted", () -> documents().get("userImage").getAsString().isEmpty());
    }

    @Test
    public void theOwnerDocumentsTakeASuggestedCity() throws Exception {
        ProfileMainScreen main = openMain();
        main.findViewById(R.id.owner_documents).performClick();
        ProfileOwnerDocumentsScreen owner = (ProfileOwnerDocumentsScreen) host.next();
        ProfileAutocompleteField city = owner.findViewById(R.id.city_input);
        AutoCompleteTextView input = city.findViewById(R.id.autocomplete_view);
        // The second text replaces the first before suggestions arrive.
        input.setText("Са");
        input.setText("Сам");
        host.until("the suggestions", () -> city.getSuggestions().size() == 1);
        // The regex pulls the query value from the request body, showing that the suggestion
        // request sent the later text.
        assertEquals("Сам", host.server.last("POST", "/dadata/suggest/address").getBody().readUtf8()
                .replaceAll(".*\"query\":\"([^\"]*)\".*", "$1"));
        // Picking suggestion 0 sets both the city name and its code, which the save below sends.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Самара", city.getValue());
        field(owner, R.id.passport_number).applyValue("4510 123456");
        field(owner, R.id.drive_licence_number).applyValue("77 01 123456");
        shadowOf(owner).clickMenuItem(R.id.save);
        host.until("the owner saved", () -> documents() != null && documents().has("passportNumber"));
        assertEquals("Самара", documents().get("city").getAsString());
        // The city code is stored with the name and is checked again after the second save.
        assertEquals("6300000100000", documents().get("cityKladr").getAsString());
        assertEquals("4510 123456", documents().get("passportNumber").getAsString());
        assertEquals("77 01 123456", documents().get("drivingLicenseNumber").getAsString());

        RecordedRequest firstSave = host.server.last("POST", "/mobile-bank/users/user-1/owner");
        // Reopening loads the stored city, and saving without picking a new suggestion must keep
        // the stored name and code rather than clear the code.
        ProfileOwnerDocumentsScreen again = host.launch(ProfileOwnerDocumentsScreen.class);
        ProfileAutocompleteField loaded = again.findViewById(R.id.city_input);
        host.until("the stored city", () -> "Самара".equals(loaded.getValue()));
        assertEquals("4510 123456", field(again, R.id.passport_number).getValue());
        shadowOf(again).clickMenuItem(R.id.save);
        // The second save is detected when the last owner POST is a different request object from
        // the first save's.
        host.until("the owner saved again", () -> host.server.last("POST", "/mobile-bank/users/user-1/owner") != firstSave);
        assertEquals("Самара", documents().get("city").getAsString());
        assertEquals("6300000100000", documents().get("cityKladr").getAsString());
    }

    @Test
    public void aVehicleIsPickedItsDocumentsSavedAndAPhotoPreviewed() throws Exception {
        installPickers();
        ProfileMainScreen main = openMain();
        main.findViewById(R.id.vehicle_documents).performClick();
        ProfileVehiclesListScreen list = (ProfileVehiclesListScreen) host.next();
        // The list lives in the screen's fragment, whose view may not exist yet, so the wait
        // checks for null before counting the two cars.
        host.until("the cars", () -> list.getFragment().getView().findViewById(R.id.recycler_view) != null
                && ((RecyclerView) list.getFragment().getView().findViewById(R.id.recycler_view)).getChildCount() == 2);
        ((RecyclerView) list.getFragment().getView().findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        ProfileVehicleDocumentsScreen documents = (ProfileVehicleDocumentsScreen) host.next();
        // The backend car is found by the vehicle id the documents screen was opened with, so the
        // checks below read the same record the save changes.
        JsonObject car = host.server.backend.car(documents.getVehicle().vehicleID);
        host.until("the vehicle", () -> ((TextView) documents.findViewById(R.id.vin_input)).getText().toString()
                .equals(car.get("vin").getAsString()));

        field(documents, R.id.sts_number).applyValue("9901 123456");
        field(documents, R.id.pts_number).applyValue("77 УА 123456");
        shadowOf(documents).clickMenuItem(R.id.save);
        // The STS number is saved twice: as the car's top-level sts_number and inside its
        // documents object, together with the PTS number.
        host.until("the documents saved", () -> car.has("documents"));
        assertEquals("9901 123456", car.get("sts_number").getAsString());
        assertEquals("77 УА 123456", car.getAsJsonObject("documents").get("ptsNumber").getAsString());
        assertEquals("9901 123456", car.getAsJsonObject("documents").get("stsNumber").getAsString());

        RecyclerView photos = documents.findViewById(R.id.document_photos);
        // Before any photo is added, the first tile of the photo strip opens the photo source
        // menu.
        photos.getChildAt(0).performClick();
        Intent pick = choose(documents, R.string.profile_photo_from_gallery);
        Uri picture = Uri.fromFile(ProfileTest.pngFile(host, "sts.png"));
        shadowOf(documents).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // After the pick the strip holds two tiles, and the first now opens a preview of the
        // picked photo.
        assertEquals(2, photos.getChildCount());
        photos.getChildAt(0).performClick();
        Intent preview = host.nextStartedIntent();
        DocumentPhoto shown = preview.getParcelableExtra("document");
        // The preview receives the photo as a DocumentPhoto extra whose source is the picked
        // file's URI.
        assertEquals(picture.toString(), shown.getSrc());
        ProfileDocumentPreviewScreen screen = host.launch(ProfileDocumentPreviewScreen.class, preview);
        screen.findViewById(R.id.close_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
