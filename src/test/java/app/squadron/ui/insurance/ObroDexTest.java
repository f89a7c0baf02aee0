/*
 * Robolectric tests of the insurance form reached from the Services screen, plus static helpers
 * that fill its fields the way a user taps them. openForm brings the form up prefilled from the
 * simulated location, the car and the profile. fillForm then walks its four tabs with next. The
 * offers list, the policy preview and the payment page follow against the fake server's insurance
 * routes. The payment step fetches the page over HTTP, posts its form without following redirects
 * and hands the resulting URL to the WebView's client. Each helper idles the main looper after its
 * taps so the form's listeners have run before the next step.
 */
package app.squadron.ui.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonObject;

import app.obrodex.carpicker.CarModelDialog;
import app.obrodex.flow.ApiHolder;
import app.obrodex.flow.CalculationsListFragment;
import app.obrodex.flow.ObroDexFormFragment;
import app.obrodex.flow.ObroDexPaymentFragment;
import app.obrodex.flow.ObroDexSuccessFragment;
import app.obrodex.flow.PolicyPreviewFragment;
import app.squadron.TestHost;
import app.squadron.isuzu.R;
import app.squadron.ui.ServicesScreen;
import app.squadron.ui.obrodex.ObroDexScreen;
import app.squadron.ui.obrodex.widgets.ObroDexAutocompleteField;
import app.squadron.ui.obrodex.widgets.ObroDexField;
import server.InsuranceRoutes;

/** The e-OSAGO form: Services → OSAGO → a car → the four tabs, kept between visits. */
@RunWith(RobolectricTestRunner.class)
public class ObroDexTest {

    /**
     * Gives each test the signed-in app, the fake server and the stored settings that the form is
     * saved to.
     */
    @Rule
    public final TestHost host = new TestHost();

    /** Services → OSAGO → the first car, with the phone somewhere in Kazan: the form, prefilled. */
    static ObroDexScreen openForm(TestHost host) throws Exception {
        // The simulated fix is what the form's city is filled from, as the wait at the end checks.
        Location kazan = new Location(LocationManager.GPS_PROVIDER);
        kazan.setLatitude(55.79);
        kazan.setLongitude(49.12);
        kazan.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(kazan);
        ServicesScreen services = host.launch(ServicesScreen.class);
        services.findViewById(R.id.obrodex_button).performClick();
        ObroDexScreen screen = (ObroDexScreen) host.next();
        RecyclerView cars = screen.findViewById(R.id.recycler_view);
        // Waits for both items in the adapter and both rows laid out, so getChildAt(0) exists.
        host.until("the cars", () -> cars.getAdapter().getItemCount() == 2 && cars.getChildCount() == 2);
        cars.getChildAt(0).performClick();
        // The form fragment must be current and both the owner's name and the city filled before
        // the form is returned.
        host.until("the form, prefilled", () -> form(screen) != null && value(screen, R.id.owner_name).equals("Ivan")
                && value(screen, R.id.osago_city).equals("Казань"));
        return screen;
    }

    /**
     * Returns null while the host fragment holds anything other than the form, such as the car
     * list or offers.
     */
    static ObroDexFormFragment form(FragmentActivity screen) {
        Fragment current = screen.getSupportFragmentManager().findFragmentById(R.id.host_fragment);
        return current instanceof ObroDexFormFragment ? (ObroDexFormFragment) current : null;
    }

    static String value(View parent, int id) {
        // Every form field is a compound view whose visible text is in its field_value child.
        return ((TextView) parent.findViewById(id).findViewById(R.id.field_value)).getText().toString();
    }

    static String value(Activity screen, int id) {
        return value(screen.getWindow().getDecorView(), id);
    }

    /** Taps the field and types the text into it. */
    static void type(View parent, int id, String text) {
        View field = parent.findViewById(id);
        // The container is tapped first, as a user would, before the text is set on the field's
        // EditText.
        field.findViewById(R.id.container).performClick();
        ((EditText) field.findViewById(R.id.edit_text)).setText(text);
        // Idling lets the field's text listeners and the form's validation run before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the date field and sets the date in its picker (month from 1). */
    static void date(View parent, int id, int year, int month, int day) {
        parent.findViewById(id).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is the latest dialog shown after the tap; updateDate takes a month from 0, so
        // date(..., 2021, 3, 2) sets March.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the selector and picks the item of its menu. */
    static void choose(View parent, int id, int item) {
        parent.findViewById(id).findViewById(R.id.container).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's item listener is called directly with the menu item, which stands for
        // tapping it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the mark and model field and picks the mark, then the model, in its dialog. */
    static void pickCar(FragmentActivity screen, View parent, String mark, String model) {
        parent.findViewById(R.id.mark_and_model_picker).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its fragment tag; the same dialog shows marks first, then the
        // mark's models.
        CarModelDialog dialog = (CarModelDialog) screen.getSupportFragmentManager().findFragmentByTag("carPicker");
        for (String name : new String[]{mark, model}) {
            // The list is looked up again on each round, since picking the mark replaces its
            // contents with models.
            RecyclerView list = dialog.getDialog().findViewById(R.id.recycler_view);
            shadowOf(Looper.getMainLooper()).idle();
            View row = null;
            // The last row that shows the name is kept; if none does, row stays null and the click
            // throws.
            for (int i = 0; i < list.getChildCount(); i++)
                if (TestHost.shows(list.getChildAt(i), name)) row = list.getChildAt(i);
            row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the address field, types the text and picks the first suggestion. */
    static void address(TestHost host, Activity screen, int id, String text) {
        ObroDexAutocompleteField field = screen.findViewById(id);
        field.findViewById(R.id.container).performClick();
        AutoCompleteTextView input = field.findViewById(R.id.autocomplete_view);
        input.setText(text);
        // Suggestions come from the server asynchronously, so the wait must come before picking
        // position 0.
        host.until("suggestions for " + text, () -> !field.getSuggestions().isEmpty());
        // Position 0 picks the first suggestion; the listener gets null for the parent and the
        // view.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    static void next(Activity screen) {
        screen.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A date the given number of days from today: year, month (from 1), day. */
    static int[] inDays(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, days);
        // Calendar months count from 0, hence the +1; adding days rolls over into later months and
        // years.
        return new int[]{date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)};
    }

    /** Fills all four tabs as the car's owner would, the owner being the insurer, and calculates. */
    static void fillForm(TestHost host, ObroDexScreen screen, String vin) {
        // Fields of every tab are looked up from the decor view; each next press moves to the
        // following tab.
        View root = screen.getWindow().getDecorView();
        // A start ten days ahead keeps the date valid on any run day.
        int[] start = inDays(10);
        date(root, R.id.osago_usage_start, start[0], start[1], start[2]);
        pickCar(screen, root, "ISUZU", "ELF");
        type(root, R.id.car_power, "120");
        type(root, R.id.car_year, "2021");
        type(root, R.id.car_vin, vin);
        // Picking the STS document type before its series, number and date keeps those fields
        // shown.
        choose(root, R.id.sts_doctype, R.id.sts);
        type(root, R.id.sts_series, "7711");
        type(root, R.id.sts_number, "654321");
        date(root, R.id.sts_date, 2021, 3, 2);
        next(screen);
        type(root, R.id.owner_middle_name, "Sergeevich");
        type(root, R.id.owner_document_series, "9205");
        type(root, R.id.owner_document_number, "123456");
        date(root, R.id.owner_document_date, 2010, 6, 1);
        type(root, R.id.owner_document_issued, "OVD Kazan");
        address(host, screen, R.id.owner_living_address, "Казань, Баумана, 5");
        // Marking the owner as the insurer leaves the insurer tab only the account's email and
        // password.
        screen.findViewById(R.id.owner_is_insurer).performClick();
        next(screen);
        type(root, R.id.insurer_email, "petrov@mail.ru");
        type(root, R.id.insurer_password, "secret");
        next(screen);
        // The first driver's block holds the driver's fields, so they are looked up inside it.
        View driver = screen.findViewById(R.id.driver_block_1);
        date(driver, R.id.driver_begin_drive_date, 2010, 1, 10);
        date(driver, R.id.driver_drive_licence_date, 2020, 1, 10);
        type(driver, R.id.driver_drive_licence_series, "7700");
        type(driver, R.id.driver_drive_licence_number, "123456");
        next(screen);
        // The last next submits the form; the offers list then replaces it in the host fragment.
        host.until("the offers", () -> current(screen) instanceof CalculationsListFragment);
    }

    @Test
    public void theFormIsFilledTabByTabAndKeptForTheNextVisit() throws Exception {
        host.signIn();
        // Every car's sts_number is set to "99 01 123456"; the form splits it into series "9901"
        // and number "123456".
        for (JsonObject car : host.server.backend.cars) car.addProperty("sts_number", "99 01 123456");
        ObroDexScreen screen = openForm(host);
        View root = screen.getWindow().getDecorView();
        // Prefilled from the car, the profile and the place.
        assertEquals("B 002 BB 77", value(screen, R.id.car_registration_number));
        // The STS fields fill after the plate, so they get a wait of their own.
        host.until("the STS from the car", () -> !value(screen, R.id.sts_number).isEmpty());
        assertEquals("9901", value(screen, R.id.sts_series));
        assertEquals("123456", value(screen, R.id.sts_number));
        assertEquals("17.05.1990", value(screen, R.id.owner_birthday));
        assertTrue(host.server.last("GET", "/dadata/geolocate/address") != null);

        // Next with the tab unfilled names the first invalid field, and stays.
        next(screen);
        // The dialog's message is the first invalid field, the start date, and the insurance tab
        // stays shown.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Start date", shadowOf(alert).getMessage().toString());
        alert.dismiss();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tab_content_insurance).getVisibility());

        // The PTS document swaps the STS fields for the PTS ones.
        choose(root, R.id.car_document_type, R.id.document_type_pts);
        // Choosing PTS shows the PTS number and hides the STS one; STS is chosen again so the rest
        // of the test uses it.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pts_number).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sts_number).getVisibility());
        choose(root, R.id.car_document_type, R.id.document_type_sts);

        // The owner's registration address, once it differs, is looked up down to the house.
        // The start, a month ahead, is restored by its whole number of days.
        int[] start = inDays(31);
        date(root, R.id.osago_usage_start, start[0], start[1], start[2]);
        pickCar(screen, root, "ISUZU", "ELF");
        assertEquals("ISUZU ELF", value(screen, R.id.mark_and_model_picker));
        // Unchecking addresses-the-same shows the registration address field.
        screen.findViewById(R.id.owner_addresses_the_same).performClick();
        address(host, screen, R.id.owner_registration_address, "Усады, Садовая, 3");
        // The field shows the picked suggestion's text, not the text that was typed.
        assertEquals("Усады, ул Садовая, 3", value(screen, R.id.owner_registration_address));

        // Drivers are added and deleted.
        screen.findViewById(R.id.add_driver).performClick();
        ViewGroup drivers = screen.findViewById(R.id.drivers_container);
        assertEquals(2, drivers.getChildCount());
        assertTrue(TestHost.shows(drivers.getChildAt(1), "Driver 2"));
        drivers.getChildAt(1).findViewById(R.id.delete_button).performClick();
        assertEquals(1, drivers.getChildCount());

        // Kept (after a second of quiet) and restored on the next visit to the same car; the
        // insurer account's password is not kept.
        type(root, R.id.insurer_password, "secret");
        // String.valueOf turns a missing entry into "null", so the wait simply continues until the
        // save has happened.
        host.until("the form saved", () -> String.valueOf(host.settings().storage.getString("OBRODEX_FORM_CREATION_DATA")).contains("Садовая"));
        assertFalse(host.settings().storage.getString("OBRODEX_FORM_CREATION_DATA").contains("secret"));
        screen.finish();
        // Reopening the same car restores the saved form, including the address's parts and the
        // unchecked box.
        ObroDexScreen again = openForm(host);
        assertEquals("ISUZU ELF", value(again, R.id.mark_and_model_picker));
        assertEquals(String.format("%02d.%02d.%d", start[2], start[1], start[0]), value(again, R.id.osago_usage_start));
        ObroDexAutocompleteField registration = again.findViewById(R.id.owner_registration_address);
        assertEquals("Усады", registration.getSelectedItem().getData().getSettlement());
        assertEquals("3", registration.getSelectedItem().getData().getHouse());
        assertFalse(((android.widget.CompoundButton) again.findViewById(R.id.owner_addresses_the_same)).isChecked());
    }

    /** Where the payment page's form leads when the browser submits it. */
    static String submit(String page) throws Exception {
        // Redirects are not followed, so the Location header of the form's answer can be read.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        HttpUrl url = HttpUrl.get(page);
        String html;
        try (Response response = browser.newCall(new Request.Builder().url(url).build()).execute()) {
            html = response.body().string();
        }
        // The first action attribute in the page is taken as the form's target and resolved
        // against the page's URL.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find());
        try (Response response = browser.newCall(new Request.Builder().url(url.resolve(action.group(1)))
                .post(RequestBody.create(null, new byte[0])).build()).execute()) {
            // A relative Location is resolved against the page's URL, so the WebView client gets a
            // full URL.
            return url.resolve(response.header("Location")).toString();
        }
    }

    static Fragment current(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.host_fragment);
    }

    /** Pay on the policy's preview: the payment page, submitted; the WebView is handed where it leads. */
    static void pay(TestHost host, ObroDexScreen screen) throws Exception {
        screen.findViewById(R.id.pay_button).performClick();
        host.until("the payment page", () -> current(screen) instanceof ObroDexPaymentFragment);
        WebView page = screen.findViewById(R.id.web_view);
        // The page is fetched by a real HTTP client, since the shadow WebView only records the URL
        // it was given.
        String next = submit(shadowOf(page).getLastLoadedUrl());
        // The client decides from the URL where the flow goes: back to the preview or on to
        // success.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next);
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView still finishes loading the page after the fragment has gone.
        shadowOf(page).getWebViewClient().onPageFinished(page, next);
    }

    @Test
    public void anOfferBecomesAPolicyThatIsPaidOnThePaymentPage() throws Exception {
        // Fills the form for the second car's VIN, then takes the first offer through policy
        // creation and payment.
        host.signIn();
        ObroDexScreen screen = openForm(host);
        fillForm(host, screen, "JAANLR85EH7100002");
        // Each company's price, from the request: its tariff × 1.2 (120 hp) × 1.3 (Kazan) × 2.32 (any driver).
        RecyclerView offers = screen.findViewById(R.id.recycler_view);
        // The third row's price is the wait's condition, so all three rows have been bound before
        // the first is checked.
        host.until("the priced offers", () -> offers.getChildCount() == 3 && TestHost.shows(offers.getChildAt(2), "18457.92"));
        assertTrue(TestHost.shows(offers.getChildAt(0), "16286.40"));
        assertTrue(TestHost.shows(offers.getChildAt(0), "Ренессанс Страхование"));

        // The chosen offer becomes a policy; once checked and agreed, its document shows.
        offers.getChildAt(0).performClick();
        host.until("the policy's document", () -> current(screen) instanceof PolicyPreviewFragment
                && ((PDFView) screen.findViewById(R.id.pdf_view)).getDocument() != null);
        // The create request's form fields must carry the segment check and the insurer's email.
        Map<String, String> created = form(host.server.last("POST", "/insurer/create"));
        assertEquals("1", created.get("CheckSegment"));
        assertEquals("petrov@mail.ru", created.get("cabinet[email]"));
        // The policy's id is read from the fake server's own list, and its fetch must be in the
        // request log.
        String policy = InsuranceRoutes.of(host.server).policies.get(0).get("id").getAsString();
        assertTrue(host.server.last("GET", "/insurer/policy/" + policy) != null);
        // ISO-8859-1 maps each byte to one character, so the PDF's bytes can be searched as text.
        String document = new String(Files.readAllBytes(Paths.get(((PDFView) screen.findViewById(R.id.pdf_view)).getDocument())), StandardCharsets.ISO_8859_1);
        assertTrue(document, document.contains("16286.40 RUB, not paid"));

        // Unpaid, the payment page leads back with a message; paid, to the success screen.
        pay(host, screen);
        assertTrue(current(screen) instanceof PolicyPreviewFragment);
        assertEquals("Obrodex payment error", ShadowToast.getTextOfLatestToast());
        InsuranceRoutes.of(host.server).markPaid(policy);
        pay(host, screen);
        assertTrue(current(screen) instanceof ObroDexSuccessFragment);
        // Continue starts the Services screen and finishes this one.
        screen.findViewById(R.id.continue_button).performClick();
        assertEquals(ServicesScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCarTheRsaDoesNotKnowEndsTheCheckAndBackLeadsToTheForm() throws Exception {
        host.signIn();
        ObroDexScreen screen = openForm(host);
        fillForm(host, screen, "JAANLR85EH71OOOO2");
        RecyclerView offers = screen.findViewById(R.id.recycler_view);
        host.until("the priced offers", () -> offers.getChildCount() == 3 && TestHost.shows(offers.getChildAt(0), "16286.40"));
        offers.getChildAt(0).performClick();
        // The refusal shows while an ApiHolder fragment is current, over the offers.
        host.until("the insurer's refusal", () -> current(screen) instanceof ApiHolder && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        // The server's message is shown verbatim in the dialog.
        assertEquals("Транспортное средство не найдено в РСА\n\rПроверьте VIN", shadowOf(refusal).getMessage().toString());
        // Confirming the refusal returns to the form on its insurance tab.
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form(screen) != null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tab_content_insurance).getVisibility());
    }

    private static Map<String, String> form(RecordedRequest request) {
        Map<String, String> fields = new HashMap<>();
        // The body is cloned so reading it leaves the recorded buffer intact; it is parsed as a
        // query string behind a dummy URL, which decodes its percent-encoding.
        HttpUrl parsed = HttpUrl.get("http://localhost/?" + request.getBody().clone().readUtf8());
        // For a repeated name only its first value is kept.
        for (String name : parsed.queryParameterNames()) fields.put(name, parsed.queryParameter(name));
        return fields;
    }
}
