/*
 * Robolectric tests of the Services screen and the per-minute KASKO flow, reusing ObroDexTest's
 * field helpers. open() reaches the form, either directly or by tapping the first of two cars,
 * waits for the profile prefill, and types the remaining driver fields. Calculating either shows a
 * cost, worked out from a KBM lookup on the test server, or moves to the error screen. Both paths
 * send the request as exactly one mail recorded by InsuranceRoutes and end on the success screen.
 */
package app.squadron.ui.insurance;

import static app.squadron.ui.insurance.ObroDexTest.current;
import static app.squadron.ui.insurance.ObroDexTest.pickCar;
import static app.squadron.ui.insurance.ObroDexTest.type;
import static app.squadron.ui.insurance.ObroDexTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.jalviro.callbacks.JalviroErrorFragment;
import app.jalviro.callbacks.JalviroFormFragment;
import app.jalviro.callbacks.JalviroSuccessFragment;
import app.squadron.TestHost;
import app.squadron.isuzu.R;
import app.squadron.ui.ScreenMore;
import app.squadron.ui.ServicesScreen;
import app.squadron.ui.jalviro.JalviroScreen;
import app.squadron.ui.obrodex.ObroDexScreen;
import app.squadron.ui.subscriptions.SubscriptionsTest;
import okhttp3.HttpUrl;
import server.InsuranceRoutes;

/** Services, and per-minute KASKO: the form, its cost from the KBM lookup, the request by mail. */
@RunWith(RobolectricTestRunner.class)
public class JalviroTest {

    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void servicesOpenTheOsagoAndTheKaskoFlows() throws Exception {
        host.signIn();
        ScreenMore more = host.launch(ScreenMore.class);
        SubscriptionsTest.clickMenu(more, "Services");
        ServicesScreen services = (ServicesScreen) host.next();
        // Each button starts its own screen, and the started intents are read from the host in
        // order.
        services.findViewById(R.id.obrodex_button).performClick();
        assertEquals(ObroDexScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        services.findViewById(R.id.jalviro_button).performClick();
        assertEquals(JalviroScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
    }

    /** Services → per-minute KASKO → the form (of the first car, if any), filled from the profile; the rest typed in. */
    private JalviroScreen open() throws Exception {
        host.signIn();
        ServicesScreen services = host.launch(ServicesScreen.class);
        services.findViewById(R.id.jalviro_button).performClick();
        JalviroScreen screen = (JalviroScreen) host.next();
        // The wait ends either on the form, as happens when the server has no cars, or on two
        // laid-out car rows to choose from.
        host.until("the cars", () -> current(screen) instanceof JalviroFormFragment
                || ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildCount() == 2);
        if (!(current(screen) instanceof JalviroFormFragment))
            ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The form counts as ready only once its view exists and the driver name matches the
        // profile, so the typing below does not race the prefill.
        host.until("the form, from the profile", () -> current(screen) instanceof JalviroFormFragment && current(screen).getView() != null
                && value(screen, R.id.driver_name).equals("Ivan"));
        View root = screen.getWindow().getDecorView();
        type(root, R.id.driver_middlename, "Sergeevich");
        type(root, R.id.driver_email, "petrov@mail.ru");
        type(root, R.id.driver_drive_licence_series, "7700");
        type(root, R.id.driver_drive_licence_number, "123456");
        return screen;
    }

    private JsonObject mailSent() {
        InsuranceRoutes routes = InsuranceRoutes.of(host.server);
        // Exactly one mail must arrive. Its subject and sender login are checked before it is
        // returned for the text checks.
        host.until("the mail", () -> routes.mails.size() == 1);
        JsonObject mail = routes.mails.get(0);
        assertEquals("Заявка на поминутное КАСКО", mail.get("subject").getAsString());
        assertEquals("sender@mail.example", mail.get("login").getAsString());
        return mail;
    }

    @Test
    public void theCostFromTheKbmIsSentAsARequestByMail() throws Exception {
        // Without a car of the user's own: the car is picked and its VIN typed.
        host.server.backend.cars.clear();
        JalviroScreen screen = open();
        View root = screen.getWindow().getDecorView();
        // A harmless mistake: with a field left empty the alert names it, and nothing is asked.
        screen.findViewById(R.id.calculate_button).performClick();
        // The alert's message is only the label of the field left empty.
        assertEquals("VIN", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        type(root, R.id.car_vin, "WF0XXXTTGXKA12345");
        pickCar(screen, root, "FORD", "Transit");
        screen.findViewById(R.id.calculate_button).performClick();

        // The RSA knows this driver in class 6: KBM 0.78, so 100000 × (1 − 0.22 / 1.1).
        host.until("the cost", () -> screen.findViewById(R.id.calculation_cost).isShown());
        // The cost is shown with two decimals, and the prepayment appears on its own line.
        assertEquals("80000.00", ((TextView) screen.findViewById(R.id.calculation_cost)).getText().toString());
        assertEquals("Prepayment 5000", ((TextView) screen.findViewById(R.id.calculation_prepayment)).getText().toString());
        // The lookup carries the driver type, the profile's birth date as dd.MM.yyyy, and the
        // typed VIN as query parameters.
        HttpUrl lookup = host.server.last("GET", "/kbm/kbm").getRequestUrl();
        assertEquals("FIZ_NOT_RESTRICTED", lookup.queryParameter("type"));
        assertEquals("17.05.1990", lookup.queryParameter("dob"));
        assertEquals("WF0XXXTTGXKA12345", lookup.queryParameter("vin"));
        // Once the cost shows, the calculate button is no longer shown.
        assertFalse(screen.findViewById(R.id.calculate_button).isShown());

        screen.findViewById(R.id.send_request_button).performClick();
        String text = mailSent().get("text").getAsString();
        // The mail's text joins the profile's names with the typed middle name, and repeats the
        // shown cost.
        assertTrue(text, text.contains("ФИО: Petrov Ivan Sergeevich") && text.contains("Стоимость: 80000.00"));
        host.until("the success screen", () -> current(screen) instanceof JalviroSuccessFragment);
    }

    @Test
    public void aCarWithoutATariffGoesToTheErrorScreenThatStillSends() throws Exception {
        // The insurer has no per-minute tariff for the Isuzu: no cost, but the request goes.
        JalviroScreen screen = open();
        screen.findViewById(R.id.calculate_button).performClick();
        host.until("the error screen", () -> current(screen) instanceof JalviroErrorFragment);
        // The error screen appears without any KBM lookup. Its own send button still mails the
        // request, with the car's VIN and without a cost line.
        assertTrue(host.server.last("GET", "/kbm/kbm") == null);
        screen.findViewById(R.id.send_button).performClick();
        String text = mailSent().get("text").getAsString();
        assertTrue(text, text.contains("VIN: JAANLR85EH7100002") && !text.contains("Стоимость"));
        host.until("the success screen", () -> current(screen) instanceof JalviroSuccessFragment);
    }
}
