/*
 * Exercises the old profile screen reached from More. The tests cover loading from the server into
 * the list and the local profile_list cache, validation and editing before a PUT save, the cached
 * profile surviving a rejected load, the biometric switch, sign-out, photos from gallery, camera
 * or VK and their removal, and the delete-account screen. Rows are found through the
 * package-visible helpers row, text and rowOf, which PinChangeTest also uses. The photo is stored
 * through ImageStorage under the signed-in phone number, and several tests read it back under that
 * key.
 */
package app.squadron.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.vk.api.sdk.VK;

import java.io.File;
import java.io.FileOutputStream;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.database.DatabaseSaveHelper;
import app.squadron.TestHost;
import app.squadron.dialogs.ImageStorage;
import app.squadron.isuzu.R;
import app.squadron.ui.ActivityDeleteAccount;
import app.squadron.ui.AuthScreen;
import app.squadron.ui.BiometricInitScreen;
import app.squadron.ui.OldProfileScreen;
import app.squadron.ui.ScreenMore;

/** The profile reached from More: its fields, the photo, the biometric switch and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * JUnit makes a new instance per test, so every test starts from a fresh TestHost.
     */
    @Rule
    public final TestHost host = new TestHost();

    /** More → Profile, as the user gets there. */
    private OldProfileScreen openProfile() throws Exception {
        // Clicking the first item of More's list opens the profile; host.next() returns the
        // started activity.
        ScreenMore more = host.launch(ScreenMore.class);
        shadowOf((ListView) more.findViewById(R.id.historyList)).performItemClick(0);
        return (OldProfileScreen) host.next();
    }

    /** The row view of the profile list at the position. */
    static View row(Activity screen, int position) {
        // getChildAt indexes the RecyclerView's attached children, not adapter positions, so only
        // rows that are laid out can be reached; an index past them returns null.
        return ((RecyclerView) screen.findViewById(R.id.listView)).getChildAt(position);
    }

    static String text(View row) {
        return ((android.widget.TextView) row.findViewById(R.id.edit_text)).getText().toString();
    }

    @Test
    public void profileLoadsIsCachedEditedAndSaved() throws Exception {
        host.signIn();
        OldProfileScreen profile = openProfile();
        // The first-name row is empty until the server's reply arrives, so the test waits for it
        // before reading the other rows.
        host.until("the profile from the server", () -> text(row(profile, 1)).equals("Ivan"));
        assertEquals("Petrov", text(row(profile, 2)));
        // The birthday is not an edit text; its formatted value is kept in the item's title.
        assertEquals("17 May 1990", profile.items.get(3).title);
        assertEquals("driver@mail.example", text(row(profile, 4)));
        // Reads the same table the screen writes, checking that the loaded profile was cached with
        // its phone. try-with-resources closes the cursor.
        try (Cursor cached = new DatabaseSaveHelper(host.app, "profile_list").getReadableDatabase()
                .rawQuery("SELECT name, phone FROM profile_list", null)) {
            assertTrue(cached.moveToFirst());
            assertEquals("Ivan", cached.getString(0));
            assertEquals("79000000001", cached.getString(1));
        }

        ((EditText) row(profile, 1).findViewById(R.id.edit_text)).setText("");
        // Saving with an empty first name must give the empty-fields toast.
        shadowOf(profile).clickMenuItem(R.id.toolbar_save);
        assertEquals(profile.getString(R.string.profile_empty_fields_error), ShadowToast.getTextOfLatestToast());
        ((EditText) row(profile, 1).findViewById(R.id.edit_text)).setText("Pyotr");
        // Tapping the birthday row opens a DatePickerDialog; idling lets it appear before it is
        // fetched.
        row(profile, 3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so (1985, 1, 3) is 3 February 1985. It is shown as "03
        // February 1985" and sent as "1985-02-03T00:00:00".
        picker.updateDate(1985, 1, 3);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("03 February 1985", profile.items.get(3).title);
        shadowOf(profile).clickMenuItem(R.id.toolbar_save);
        // The save is an HTTP PUT whose recording on the fake server is awaited.
        host.until("the save", () -> host.server.last("PUT", "/api/MobileUser") != null);

        JsonObject user = host.server.backend.users.get(0);
        // The server applies the body asynchronously. The last name, left untouched, must still
        // come through as "Petrov".
        host.until("the user changed", () -> user.get("firstName").getAsString().equals("Pyotr"));
        assertEquals("1985-02-03T00:00:00", user.get("birthday").getAsString());
        assertEquals("Petrov", user.get("lastName").getAsString());
    }

    @Test
    public void aRejectedLoadLeavesTheCachedProfile() throws Exception {
        host.signIn();
        // Overwrites the saved access token with "expired", so the profile GET is refused.
        host.settings().storage.saveString("expired", "ACCESS_TOKEN");
        DatabaseSaveHelper cache = new DatabaseSaveHelper(host.app, "profile_list");
        // Seeds the cache before the screen opens, so any shown data can only come from here.
        cache.saveProfile(new app.squadron.Storage.models.ProfileData("Anna", "Orlova", "", "1992-03-04T00:00:00", "a@mail.example", "79000000001"));
        // Closes this helper before the screen opens its own connection to the same database.
        cache.close();
        OldProfileScreen profile = openProfile();
        host.until("the rejected load", () -> host.server.last("GET", "/api/MobileUser") != null);
        // Runs the UI updates posted after the refused reply before the rows are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Anna", text(row(profile, 1)));
        // The cached "1992-03-04T00:00:00" is shown as "04 March 1992".
        assertEquals("04 March 1992", profile.items.get(3).title);
        assertEquals("a@mail.example", text(row(profile, 4)));
    }

    @Test
    public void theBiometricSwitchOpensItsSetupAndTurnsItOff() throws Exception {
        host.signIn();
        OldProfileScreen profile = openProfile();
        int biometric = rowOf(profile, R.string.profile_biometric);
        // Without stored fingerprint keys, a tap on the switch starts BiometricInitScreen.
        row(profile, biometric).performClick();
        assertEquals(BiometricInitScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());

        // Storing both fingerprint keys stands for a finished setup. onResume re-reads them, so
        // the switch comes up checked.
        host.settings().storage.saveString("AAAA", "FINGERPRINT_AUTH_CIPHER_TEXT");
        host.settings().storage.saveString("AAAA", "FINGERPRINT_AUTH_IV");
        profile.onResume();
        assertTrue(profile.items.get(biometric).checked);
        // A tap on the checked switch removes both keys.
        row(profile, biometric).performClick();
        assertFalse(host.settings().hasKey("FINGERPRINT_AUTH_CIPHER_TEXT"));
        assertFalse(host.settings().hasKey("FINGERPRINT_AUTH_IV"));
    }

    @Test
    public void signingOutDeletesThePhotoAndReturnsToSignIn() throws Exception {
        host.signIn();
        // A 4×4 image saved under the phone number becomes a file of that name in filesDir, which
        // sign-out must remove.
        ImageStorage.saveImage(host.app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "79000000001");
        OldProfileScreen profile = openProfile();
        row(profile, rowOf(profile, R.string.profile_logout)).performClick();
        // Sign-out asks for confirmation first; the positive button goes ahead.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent auth = host.nextStartedIntent();
        assertEquals(AuthScreen.class.getName(), auth.getComponent().getClassName());
        // The sign-in screen must be started with FLAG_ACTIVITY_CLEAR_TASK, tested through the
        // flag bitmask.
        assertTrue((auth.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(new File(host.app.getFilesDir(), "79000000001").exists());
    }

    @Test
    public void aPhotoComesFromTheGalleryTheCameraOrVkAndIsDeleted() throws Exception {
        host.signIn();
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo vkApp = new ResolveInfo();
        vkApp.activityInfo = new android.content.pm.ActivityInfo();
        vkApp.activityInfo.packageName = "com.vkontakte.android";
        vkApp.activityInfo.name = "Main";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vkontakte://")), vkApp);
        OldProfileScreen profile = openProfile();
        // A 300×200 PNG in the cache dir plays the gallery pick.
        File photo = pngFile(host, "gallery.png");

        Intent pick = choosePhotoSource(profile, R.string.profile_photo_from_gallery);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertShown(profile);
        Bitmap stored = ImageStorage.loadImage(host.app, "79000000001");
        // A 300-pixel-wide source is stored 150 wide, so the gallery image is scaled down before
        // saving.
        assertEquals(150, stored.getWidth());

        Intent camera = choosePhotoSource(profile, R.string.profile_photo_from_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The camera result carries a bitmap in the "data" extra, and it is stored at its own
        // width of 64.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertEquals(64, ImageStorage.loadImage(host.app, "79000000001").getWidth());

        // Replaces VK.api with a lambda that checks the call and answers with the gallery file's
        // URI as photo_200, so the download reads a local file.
        VK.api = (method, params, token) -> {
            assertEquals("users.get", method);
            assertEquals("photo_200", params.get("fields"));
            return new JSONObject().put("response", new JSONArray().put(new JSONObject().put("photo_200", Uri.fromFile(photo).toString())));
        };
        Intent login = choosePhotoSource(profile, R.string.profile_photo_from_vk);
        assertEquals(VK.AUTH_ACTION, login.getAction());
        // The VK login result hands back a token and user id, which start the photo fetch.
        shadowOf(profile).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "vk-token").putExtra("user_id", 7));
        // Waits until the stored width is no longer the camera's 64. loadImage may throw while the
        // file is half written, which counts as not yet.
        host.until("the VK photo saved", () -> {
            try {
                return ImageStorage.loadImage(host.app, "79000000001").getWidth() != 64;
            } catch (RuntimeException halfWritten) {
                return false;
            }
        });

        // Opens the photo menu directly; item 3 is chosen by index, unlike choosePhotoSource,
        // which matches labels.
        profile.onItemClick(profile.photoItem);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(3);
        assertNull(profile.photoItem.image);
        // With no photo, the row shows its vkTemp view and ImageStorage holds nothing.
        assertEquals(View.VISIBLE, row(profile, 0).findViewById(R.id.vkTemp).getVisibility());
        assertNull(ImageStorage.loadImage(host.app, "79000000001"));
    }

    /** Taps the photo row, picks the source by its label and returns what the app asked to start. */
    private Intent choosePhotoSource(OldProfileScreen profile, int label) {
        // Row 0 is the photo row; a tap opens the source menu.
        row(profile, 0).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        String wanted = host.app.getString(label);
        // Matching by label keeps this independent of the menu order. If no label matches, nothing
        // is clicked and reading .intent fails with NullPointerException.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            if (wanted.equals(menu.getListView().getAdapter().getItem(i).toString())) shadowOf(menu).clickOnItem(i);
        return shadowOf(profile).getNextStartedActivityForResult().intent;
    }

    private static void assertShown(OldProfileScreen profile) {
        // The item holds the image and the row shows it in vkImage.
        assertNotNull(profile.photoItem.image);
        assertEquals(View.VISIBLE, row(profile, 0).findViewById(R.id.vkImage).getVisibility());
    }

    static int rowOf(OldProfileScreen profile, int name) {
        for (int i = 0; i < profile.items.size(); i++)
            if (profile.getString(name).equals(profile.items.get(i).name)) return i;
        // Fails the test naming the label, rather than returning an index that would fail later in
        // row().
        throw new AssertionError("no row " + profile.getString(name));
    }

    /** A picture file, as a gallery would hand one over. */
    static File pngFile(TestHost host, String name) throws Exception {
        // Written to the cache dir, from which the screen reads it through a file URI.
        File file = new File(host.app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so 300×200 reaches the screen unchanged and the later width of 150
            // comes from the app.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theDeleteAccountScreenShowsItsHeaderAndTheMoreTab() {
        host.signIn();
        ActivityDeleteAccount screen = host.launch(ActivityDeleteAccount.class);
        // TestHost.shows searches the layout for the given text.
        assertTrue(TestHost.shows(screen.findViewById(R.id.parentLayout), "Change information"));
        BottomNavigationView nav = screen.findViewById(R.id.bottomNavigationView);
        // The fourth bottom-navigation item is the checked one on this screen.
        assertTrue(nav.getMenu().getItem(3).isChecked());
        // Back finishes this screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
