/*
 * Drives the dealers tab under Robolectric. Each test signs in, taps the dealers item of the More
 * screen's bottom bar and takes the activity that tap started. It then calls the web view's
 * client, its download listener, the map and the card views directly, in the order a real page or
 * user would. The public static request and error builders make the WebResourceRequest and
 * WebResourceError objects that the client callbacks take. The map test sets the static
 * App.appType, registers navigator apps with the package manager and sets a last known location
 * before the screen opens, because the screen reads them as it starts.
 */
package app.squadron.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.model.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.time.Duration;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.squadron.App;
import app.squadron.TestHost;
import app.squadron.dialogs.CarTypes.CarType;
import app.squadron.dialogs.GoogleNavigator;
import app.squadron.dialogs.NavigationHelper;
import app.squadron.dialogs.YandexNavigator;
import app.squadron.handlers.CompanyInfoFragment;
import app.squadron.handlers.DealerSingleFragment;
import app.squadron.handlers.DealersFordMapFragment;
import app.squadron.handlers.DealerNewsFragment;
import app.squadron.isuzu.R;
import app.squadron.models.Dealer;

/** The dealers tab: the brand's dealer pages, the dealers map, and one dealer's own pages. */
@RunWith(RobolectricTestRunner.class)
public class DealersTest {

    /**
     * Every screen, the app context, the backend, the waits and the started intents come through
     * this rule's fields and methods.
     */
    @Rule
    public final TestHost host = new TestHost();

    /** The dealers tab of the bottom bar, tapped on the More screen. */
    private <T> T openDealersTab(Class<T> type) throws Exception {
        // The More screen is opened signed in, as MoreTest does for its bar.
        host.signIn();
        ScreenMore more = host.launch(ScreenMore.class);
        // Index 1 of the bar's item views is the dealers item; MoreTest's order is car list,
        // dealers, notifications, More.
        MoreTest.tabs(more.getWindow().getDecorView()).getChildAt(1).performClick();
        // host.next() yields the activity the click started. The cast throws ClassCastException
        // when the tab opened a different screen than the caller asked for, such as
        // ScreenDealersFord under CarType.OTHER.
        return type.cast(host.next());
    }

    /**
     * A main-frame request, the kind the page's own navigation makes; other tests in the package
     * can reuse it because it is public and static.
     */
    public static WebResourceRequest request(String url) {
        return request(url, true);
    }

    public static WebResourceRequest request(String url, boolean mainFrame) {
        // The request is always a GET with a gesture and never a redirect, so only the URL and the
        // main-frame flag vary between calls; the headers are null.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * An error whose description is fixed, so the code is the only thing that varies from call to
     * call.
     */
    public static WebResourceError error(int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "offline"; }
        };
    }

    @Test
    public void theBrandsDealerPagesLoadInTabsAndOutsideLinksGoToTheBrowser() throws Exception {
        DealersScreen dealers = openDealersTab(DealersScreen.class);
        // The pager holds three pages, and page 0 carries the dealers_7 title.
        assertEquals(3, dealers.pagerAdapter.getCount());
        assertEquals(dealers.getString(R.string.dealers_7), dealers.pagerAdapter.getPageTitle(0));
        DealerSingleFragment page = (DealerSingleFragment) dealers.pagerAdapter.getItem(0);
        // The first page has already loaded its URL when the tab opens, while its web view stays
        // invisible until the page is ready.
        WebView web = page.webView;
        assertEquals("https://www.brand-delta.example/dealers", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, web.getVisibility());

        // The page is shown once loaded and, after its script has run, the progress goes.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Finishing the load does not show the page yet: first the header-removal script is
        // evaluated, and the progress bar stays up.
        client.onPageFinished(web, page.pageURL);
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("document.querySelector('.header__container').remove();"));
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        // The reveal is asserted only after the script callback gets "null" and the main looper
        // has been advanced by 500 ms, so anything posted in that window has run.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(page.pageShown);
        assertEquals(View.GONE, page.progressBar.getVisibility());

        // A link on the same site stays in the web view: the call returns false and no activity
        // starts. A link to another host is taken by the client and opened as an ACTION_VIEW
        // intent.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://www.brand-delta.example/dealers/moscow")));
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://maps.example/dealer?id=7")));
        Intent browser = host.nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://maps.example/dealer?id=7", browser.getDataString());

        // A download from the page becomes one DownloadManager request for the same URL and shows
        // a toast; the user agent and the content disposition are passed as empty strings.
        shadowOf(web).getDownloadListener().onDownloadStart("https://www.brand-delta.example/files/price.pdf", "", "", "application/pdf", 100);
        DownloadManager downloads = (DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://www.brand-delta.example/files/price.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());

        // The next tab's page loads when its tab is chosen.
        ((com.google.android.material.tabs.TabLayout) dealers.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Page 1 has its own URL, and it is checked only after its tab has been selected.
        assertEquals("https://www.brand-delta.example/avto_in/", shadowOf(((DealerSingleFragment) dealers.pagerAdapter.getItem(1)).webView).getLastLoadedUrl());
    }

    @Test
    public void aPageThatCannotConnectOffersARetry() throws Exception {
        DealersScreen dealers = openDealersTab(DealersScreen.class);
        DealerSingleFragment page = (DealerSingleFragment) dealers.pagerAdapter.getItem(0);
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // ERROR_BAD_URL on the main page leaves the no-connection group hidden.
        client.onReceivedError(page.webView, request(page.pageURL), error(WebViewClient.ERROR_BAD_URL));
        assertEquals(View.GONE, page.noConnectionGroup.getVisibility());
        // A host lookup failure of a sub-resource, with mainFrame false, also leaves it hidden. Of
        // these three cases, only the main frame's host lookup failure shows the group.
        client.onReceivedError(page.webView, request("https://ads.example/banner.js", false), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals(View.GONE, page.noConnectionGroup.getVisibility());
        client.onReceivedError(page.webView, request(page.pageURL), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals(View.VISIBLE, page.noConnectionGroup.getVisibility());
        // After the failed load, the page finishing keeps the web view GONE and does not reveal
        // it.
        client.onPageFinished(page.webView, page.pageURL);
        assertEquals(View.GONE, page.webView.getVisibility());

        // The retry button reloads once and hides the group; a new finish, the script callback and
        // 500 ms of idle then make the page visible again.
        page.getView().findViewById(R.id.no_connection_button).performClick();
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());
        assertEquals(View.GONE, page.noConnectionGroup.getVisibility());
        client.onPageFinished(page.webView, page.pageURL);
        shadowOf(page.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, page.webView.getVisibility());
    }

    /**
     * Makes the package manager resolve the navigator's intent to an activity named Main in the
     * package navigator.<simple class name>.
     */
    private void install(NavigationHelper navigator) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "navigator." + navigator.getClass().getSimpleName();
        info.activityInfo.name = "Main";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(navigator.createIntent(0.0, 0.0), info);
    }

    /**
     * getChildAt counts laid-out children, so a position matches the adapter position only while
     * every row is on screen.
     */
    private static View tag(ScreenDealersFord screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.tagList)).getChildAt(position);
    }

    @Test
    public void theMapShowsTheDealersFiltersThemByServiceAndTheCardCallsOpensAndRoutes() throws Exception {
        // With CarType.OTHER the dealers tab opens ScreenDealersFord, as MoreTest also checks.
        App.appType = CarType.OTHER;
        install(GoogleNavigator.INSTANCE);
        install(YandexNavigator.INSTANCE);
        // A fresh GPS fix at 55.75, 37.60 becomes the last known location. The camera later
        // centres on this latitude, and the route URLs start from it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.60);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ScreenDealersFord screen = openDealersTab(ScreenDealersFord.class);
        DealersFordMapFragment map = (DealersFordMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Waits for the map, three dealer markers and the user's position; a latitude of 0.0
        // counts as not yet known.
        host.until("the dealers on the map", () -> map.getMap() != null && map.getDealerMarkers().size() == 3 && map.getUserLatitude() != 0.0);
        // The dealers request carries the Bearer token from the sign-in.
        assertTrue(host.server.last("GET", "/api/Dealers").getHeader("Authorization").startsWith("Bearer "));
        // The map holds one marker besides the three dealer markers.
        assertEquals(4, map.getMap().getMarkers().size());
        assertEquals(55.75, map.getMap().getCameraPosition().target.latitude, 1e-9);

        assertEquals("Service", ((TextView) tag(screen, 1).findViewById(R.id.title)).getText().toString());
        // Tag 1 is the Service filter. Tapping it shows exactly the markers whose dealer's
        // services contain "Service", and tapping it again shows all markers.
        tag(screen, 1).performClick();
        for (Marker marker : map.getDealerMarkers())
            assertEquals(((Dealer) marker.getTag()).getServices().contains("Service"), marker.isVisible());
        tag(screen, 1).performClick();
        for (Marker marker : map.getDealerMarkers()) assertTrue(marker.isVisible());

        Marker north = map.getDealerMarkers().get(0);
        // Clicking marker 0 opens the details card, filled with that dealer's name.
        map.getMap().performMarkerClick(north);
        View card = map.getView().findViewById(R.id.detailsCard);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("North Motors", ((TextView) card.findViewById(R.id.stationName)).getText().toString());
        // The phone row starts ACTION_DIAL with a tel: URI of the dealer's number, and the website
        // row opens the dealer's site.
        card.findViewById(R.id.stationNumber).performClick();
        Intent dial = host.nextStartedIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 495 000-00-01", dial.getDataString());
        card.findViewById(R.id.stationWebsite).performClick();
        assertEquals("http://north-motors.example", host.nextStartedIntent().getDataString());

        ViewGroup navigators = card.findViewById(R.id.navigators_block);
        assertEquals(View.VISIBLE, card.findViewById(R.id.routeBlock).getVisibility());
        // With two navigators installed the block has three children. Child 2 opens
        // YandexNavigator's route, and child 0 opens a google.navigation intent bound to the
        // com.google.android.apps.maps package.
        assertEquals(3, navigators.getChildCount());
        navigators.getChildAt(2).performClick();
        // rtext runs from the 55.75, 37.60 fix, written as 37.6, to the dealer at 55.78, 37.62.
        assertEquals("yandexmaps://maps.yandex.ru/?rtext=55.75,37.6~55.78,37.62&rtt=auto", host.nextStartedIntent().getDataString());
        navigators.getChildAt(0).performClick();
        Intent route = host.nextStartedIntent();
        assertEquals("google.navigation:q=55.78,37.62&mode=d", route.getDataString());
        assertEquals("com.google.android.apps.maps", route.getPackage());

        // A dealer without a phone number has nothing to dial.
        map.getMap().performMarkerClick(map.getDealerMarkers().get(2));
        card.findViewById(R.id.stationNumber).performClick();
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // A click on the map itself hides the card, even at a marker's position.
        map.getMap().performMapClick(north.getPosition());
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void oneDealersNewsOffersAndContactsAndItsPlaceOnTheMap() {
        // ScreenDealerSingle is launched directly, without a sign-in or a dealer picked on the
        // map.
        ScreenDealerSingle dealer = host.launch(ScreenDealerSingle.class);
        com.google.android.material.tabs.TabLayout tabs = dealer.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        // The third tab carries dealers_7, the same string as the title of the brand's first
        // dealer page.
        assertEquals(dealer.getString(R.string.dealers_7), tabs.getTabAt(2).getText().toString());
        ListView news = null, about = null;
        // Both lists use the historyList id, so each is found through its own fragment's view. If
        // a fragment is missing, its variable stays null and the asserts below throw
        // NullPointerException.
        for (Fragment page : dealer.getSupportFragmentManager().getFragments()) {
            if (page instanceof DealerNewsFragment) news = page.getView().findViewById(R.id.historyList);
            if (page instanceof CompanyInfoFragment) about = page.getView().findViewById(R.id.historyList);
        }
        assertEquals(2, news.getAdapter().getCount());
        assertEquals(2, about.getAdapter().getCount());
        // The rows' clicks take the screen as their host.
        about.performItemClick(about.getAdapter().getView(0, null, about), 0, 0);
        // After the row click the bar still shows the dealers item, and that item is selected.
        assertEquals(View.VISIBLE, MoreTest.tabs(dealer.getWindow().getDecorView()).getChildAt(1).getVisibility());
        assertTrue(MoreTest.tabs(dealer.getWindow().getDecorView()).getChildAt(1).isSelected());

        ScreenDealerMap onMap = host.launch(ScreenDealerMap.class);
        // The map is caught in an array because a lambda can assign to an element of an
        // effectively final array but not to a local variable.
        MapboxMap[] mapbox = new MapboxMap[1];
        host.until("the dealer's point", () -> (mapbox[0] = onMap.mapboxMap) != null && onMap.circleManager != null);
        // The dealer is shown as one circle at its latitude, with the camera at zoom 18.
        assertEquals(1, onMap.circleManager.getMarkers().size());
        assertEquals(55.895082, onMap.circleManager.getMarkers().get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(18, mapbox[0].getCameraPosition().zoom, 1e-9);

        ScreenChat chat = host.launch(ScreenChat.class);
        // The chat screen also marks the dealers item as selected, and back finishes it.
        assertTrue(MoreTest.tabs(chat.getWindow().getDecorView()).getChildAt(1).isSelected());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }
}
