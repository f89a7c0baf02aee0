/*
 * Robolectric tests of the vehicle tab in a car's settings screen, driven through a TestHost rule
 * whose in-process server holds the backend cars. openSettings gives the first car an STS number,
 * an odometer source and readings, and a hasCan option. It then opens the car's tabs, optionally
 * clears the cached car_list table, opens settings from the toolbar menu and waits until all nine
 * rows are filled. The tests type into rows with edit, read them with value, and check the PUT and
 * DELETE requests the server records and the backend car they change.
 */
package app.squadron.handlers;

import static app.squadron.handlers.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.database.DatabaseSaveHelper;
import app.squadron.TestHost;
import app.squadron.isuzu.R;
import app.squadron.ui.CarListScreen;
import app.squadron.ui.SettingsScreen;
import app.squadron.ui.TabsScreen;
import server.CommandRoutes;

/** The vehicle tab of a car's settings: its rows, their edits and deleting the car. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSettingsTest {

    @Rule
    public final TestHost host = new TestHost();

    private JsonObject car;
    private ActivityController<SettingsScreen> opened;
    private SettingsScreen settings;
    private RecyclerView rows;

    private void openSettings() {
        openSettings(true);
    }

    /** The car's settings, its row cached by the car list or not. */
    private void openSettings(boolean cached) {
        // The backend car and its command state are changed before the tabs open, so the first
        // load already returns these values.
        car = host.server.backend.cars.get(0);
        car.addProperty("sts_number", "77УА123456");
        car.addProperty("odometer_data_source", 0);
        JsonObject state = CommandRoutes.state(car);
        state.addProperty("last_odometer", 12000);
        state.addProperty("last_odometer_calculated", 12345);
        JsonObject hasCan = new JsonObject();
        hasCan.addProperty("jsonVarName", "hasCan");
        hasCan.addProperty("attrValue", true);
        car.getAsJsonArray("options").add(hasCan);
        TabsScreen tabs = Screens.openCar(host, car).get();
        // With cached set to false, the car_list table is cleared after the tabs open, so the
        // settings rows must be loaded from the server.
        if (!cached) new DatabaseSaveHelper(host.app, "car_list").clearTable();
        shadowOf(tabs).clickMenuItem(R.id.toolbar_settings);
        opened = Screens.start(host, SettingsScreen.class);
        settings = opened.get();
        rows = settings.findViewById(R.id.infoListView);
        // The wait needs nine rows, an STS row starting with 77 and a mileage row ending in km,
        // which means both the car and its state have been shown.
        host.until("the vehicle's details", () -> rows.getChildCount() == 9 && value(7).startsWith("77") && value(4).endsWith("km"));
    }

    @Test
    public void theRowsShowTheCarAndEditsGoToTheServer() {
        openSettings();
        // As asserted, the rows are brand, model, VIN, odometer source, mileage, a date, plate,
        // STS and, at index 8, delete. With source 0 the mileage is last_odometer, 12000.
        assertEquals(string(R.string.info_brand), text(rows.getChildAt(0), R.id.title));
        assertEquals("ISUZU", value(0));
        assertEquals("ELF", value(1));
        assertEquals(car.get("vin").getAsString(), value(2));
        assertEquals(string(R.string.info_odometer), value(3));
        assertEquals("12000 km", value(4));
        assertEquals("01.03.2021", value(5));
        assertEquals("A 001 AA 77", value(6));
        assertEquals("77 УА 123456", value(7));

        // the plate is typed in any case and with spaces; it is sent as a plate is written
        edit(6, "в 123 ор 77");
        // The typed "в 123 ор 77" is shown as "В123ОР77", upper-cased with the spaces removed, and
        // the backend saves that same string.
        assertEquals("В123ОР77", ((EditText) rows.getChildAt(6).findViewById(R.id.editText)).getText().toString());
        rows.getChildAt(6).findViewById(R.id.editIcon).performClick();
        host.until("saved", () -> string(R.string.geofence_save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("В123ОР77", car.get("plate_number").getAsString());

        // the odometer source from its menu; the mileage follows it
        rows.getChildAt(3).findViewById(R.id.editIcon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Choosing the second menu item switches the source to GPS, so the mileage becomes
        // last_odometer_calculated (12345) and the backend field becomes 1.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertEquals(string(R.string.info_gps), value(3));
        assertEquals("12345 km", value(4));
        host.until("saved", () -> car.get("odometer_data_source").getAsInt() == 1);

        // the STS number through its mask; a wrong one is not sent
        edit(7, "12АБ34");
        rows.getChildAt(7).findViewById(R.id.editIcon).performClick();
        assertEquals("77 УА 123456", value(7));
        edit(7, "12АБ345678");
        rows.getChildAt(7).findViewById(R.id.editIcon).performClick();
        host.until("saved", () -> car.get("sts_number").getAsString().equals("12АБ 345678"));
        assertEquals(3, host.server.received.stream().filter(r -> r.getMethod().equals("PUT")).count());
        host.until("the progress hidden", () -> settings.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void withoutACachedRowTheRowsComeFromTheServerAndAnEditTheNetworkLosesCanBeTriedAgain() {
        openSettings(false);
        assertEquals("ELF", value(1));
        // Every response now drops the connection after the request. The plate save fails, its
        // progress frame is shown and then hidden, and pull-to-refresh stays enabled.
        host.server.network = response -> response.setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        edit(6, "в 123 ор 77");
        rows.getChildAt(6).findViewById(R.id.editIcon).performClick();
        // The first fragment of the settings screen is the CarInfoFragment.
        CarInfoFragment info = (CarInfoFragment) settings.getSupportFragmentManager().getFragments().get(0);
        assertEquals(View.VISIBLE, info.progressFrame.getVisibility());
        host.until("the failure", () -> info.progressFrame.getVisibility() == View.GONE);
        assertTrue(info.refreshLayout.isEnabled());
    }

    @Test
    public void anEditWhoseReplyComesAfterTheUserLeftIsNoCrash() throws InterruptedException {
        openSettings();
        // The 500 ms delay keeps the PUT pending while the screen is destroyed. After the sleep,
        // idling delivers the late reply without a crash, and the backend has still stored the
        // plate.
        host.server.network = response -> response.setHeadersDelay(500, TimeUnit.MILLISECONDS);
        edit(6, "в 123 ор 77");
        rows.getChildAt(6).findViewById(R.id.editIcon).performClick();
        host.until("the edit sent", () -> host.server.last("PUT", "/api/v1/vehicles/.*") != null);
        opened.pause().stop().destroy();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("В123ОР77", car.get("plate_number").getAsString());
    }

    @Test
    public void theCarIsDeletedAfterConfirmation() {
        openSettings();
        String vehicleId = car.get("vehicle_id").getAsString();
        // Row 8 asks for confirmation. The negative button sends no DELETE; the positive one
        // deletes the car on the server, opens the car list with FLAG_ACTIVITY_CLEAR_TOP and sets
        // shouldOpenCarList.
        rows.getChildAt(8).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.settings_delete_car_text), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.server.last("DELETE", ".*"));

        rows.getChildAt(8).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = host.nextStartedIntent();
        assertEquals(CarListScreen.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNotNull(host.server.last("DELETE", "/api/v1/vehicleaccessgroups/vehicles/" + vehicleId));
        assertNull(host.server.backend.car(vehicleId));
        assertTrue(settings.shouldOpenCarList);
    }

    /** Taps the row's edit icon and types the text. */
    private void edit(int row, String typed) {
        // The first click on the edit icon makes the field editable, and it must be visible before
        // the text is set. The caller saves with a second click on the same icon.
        View item = rows.getChildAt(row);
        item.findViewById(R.id.editIcon).performClick();
        EditText field = item.findViewById(R.id.editText);
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText(typed);
    }

    /**
     * Reads the description text of the row at this index.
     */
    private String value(int row) {
        return text(rows.getChildAt(row), R.id.description);
    }

    private String string(int res) {
        return host.app.getString(res);
    }
}
