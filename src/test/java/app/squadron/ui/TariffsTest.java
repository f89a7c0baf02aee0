/*
 * Robolectric tests of the tariff flow. The car list is checked against the server's
 * subscriptions, an unpaid car opens its tariffs, and a tariff opens the payment screen, whose
 * WebView is given an HTML form. The form is posted outside the WebView with OkHttp, and the
 * redirect it yields is fed back to the screen's WebViewClient, so the test reproduces the page
 * loads the screen reacts to, in order. SubscriptionRoutes records each payment and can mark it
 * paid, which changes where the same form leads.
 */
package app.squadron.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import app.squadron.App;
import app.squadron.TestHost;
import app.squadron.isuzu.R;
import app.squadron.ui.subscriptions.SubscriptionsTest;
import server.SubscriptionRoutes;

/** The older tariff flow of the main API: cars with their subscriptions → tariffs → the payment page. */
@RunWith(RobolectricTestRunner.class)
public class TariffsTest {

    @Rule
    public final TestHost host = new TestHost();

    /**
     * Rows come from the adapter's getView with no convert view, so they are read without being on
     * screen.
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.status)).getText().toString();
    }

    /** What the payment page's form leads to when the browser submits it: the redirect, or null. */
    private static String submit(String html) throws Exception {
        // Only the first action attribute is used, and it goes to the request builder unresolved,
        // so it has to be an absolute URL.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find());
        // Redirects are not followed, so the Location header stays visible. It is resolved against
        // the request URL, so a relative Location still gives a full URL.
        try (Response response = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder()
                .url(action.group(1)).post(RequestBody.create(null, new byte[0])).build()).execute()) {
            String location = response.header("Location");
            return location == null ? null : response.request().url().resolve(location).toString();
        }
    }

    /**
     * A minimal request for the WebResourceRequest overload of shouldOverrideUrlLoading: a
     * main-frame GET, marked as a redirect, with no gesture and no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void aCarsTariffIsPaidOnThePaymentPage() throws Exception {
        host.signIn();
        String car1 = host.server.backend.cars.get(0).get("vehicle_id").getAsString();
        String car2 = host.server.backend.cars.get(1).get("vehicle_id").getAsString();
        // Only the first car is stored locally. The list still shows both server cars, and the
        // second one has no subscription.
        SubscriptionsTest.storeCar(host, car1, "ISUZU");
        SubscriptionRoutes routes = SubscriptionRoutes.of(host.server);
        ScreenMore more = host.launch(ScreenMore.class);
        SubscriptionsTest.clickMenu(more, more.getString(R.string.more_subscriptions));
        ScreenPaymentsCarsList cars = (ScreenPaymentsCarsList) host.next();
        // Waits for the active-subscriptions request and for the refresh to end, so the rows
        // reflect the response before they are read.
        host.until("the subscriptions", () -> host.server.last("GET", "/api/Subscription/subscriptions/active") != null
                && !cars.refreshLayout.isRefreshing());
        ListView list = cars.findViewById(R.id.historyList);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("ISUZU ELF A001AA77", title(first));
        assertTrue(status(first).startsWith("Оплачен до "));
        assertEquals(82, ((ProgressBar) first.findViewById(R.id.progressSub)).getProgress());
        assertEquals("Не оплачен", status(second));

        // Clicking the unpaid row opens car2's tariffs. Choosing the tariff at index 1 leads to
        // the pay request for subscription 1 of car2, asserted below.
        list.performItemClick(second, 1, 1);
        ScreenSubscribe subscribe = (ScreenSubscribe) host.next();
        ListView rates = subscribe.findViewById(R.id.itemsList);
        host.until("the tariffs", () -> rates.getAdapter().getCount() == 3);
        rates.getAdapter().getView(1, null, rates).findViewById(R.id.subscribeButton).performClick();
        ScreenPayment payment = (ScreenPayment) host.next();
        ShadowWebView web = shadowOf(payment.webView);
        host.until("the payment form", () -> web.getLastLoadData() != null);
        assertNotNull(host.server.last("GET", "/api/Subscription/subscriptions/1/vehicle/" + car2 + "/pay"));
        assertEquals(View.INVISIBLE, payment.webView.getVisibility());
        // The page auto-submits its form, and the bank's page is shown.
        web.getWebViewClient().onPageFinished(payment.webView, "about:blank");
        assertTrue(web.getLastEvaluatedJavascript().contains("input[type=submit]"));
        // The script's callback is answered with "null", and a second finished load is reported.
        // Only then does the WebView turn from INVISIBLE to VISIBLE.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        web.getWebViewClient().onPageFinished(payment.webView, "about:blank");
        assertEquals(View.VISIBLE, payment.webView.getVisibility());

        String html = web.getLastLoadData().data;
        // Unpaid, the billing page leads nowhere; once paid it leads to the success URL.
        assertEquals(null, submit(html));
        // Marking the last recorded payment as paid changes the form's target, so posting the same
        // html now redirects to a success URL.
        routes.markPaid(routes.lastPayment().get("_id").getAsString());
        String success = submit(html);
        assertTrue(success.contains("paymentSuccess"));
        // The client intercepts the success URL and returns true. Idling the main looper lets the
        // screen post the success header before it is read.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(payment.webView, request(success)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView header = payment.findViewById(R.id.headerText);
        assertEquals("Оплата успешно прошла", header.getText().toString());
        payment.findViewById(R.id.repeatButton).performClick();
        assertTrue(payment.isFinishing());
        // The repeat button finishes the screen and leaves App.vehicleId set to the paid car. The
        // server's period end for that car now lies in the future.
        assertEquals(car2, App.vehicleId);
        assertTrue(routes.periods.get(car2)[1].getTime() > System.currentTimeMillis());
    }

    @Test
    public void thePaymentIsForTheSubscriptionAsked() {
        host.signIn();
        App.vehicleId = host.server.backend.cars.get(0).get("vehicle_id").getAsString();
        // The screen is started directly with a subID extra of 3 and a preset App.vehicleId, and
        // the pay path is expected to combine both values.
        host.launch(ScreenPayment.class, new Intent(host.app, ScreenPayment.class).putExtra("subID", 3));
        host.until("the request", () -> host.server.last("GET", "/api/Subscription/subscriptions/3/vehicle/" + App.vehicleId + "/pay") != null);
    }
}
