/*
 * Checks which PDF each documents screen loads, read from the name that the PDF view reports. The
 * legal screen shows the privacy policy and the user agreement on two pages. ScreenPDF picks its
 * document from the pdfType extra. The car tabs add a manual page chosen from the static
 * App.carType and App.carModel. Because manual() sets those statics, the @After puts them back
 * after every test.
 */
package app.squadron.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.squadron.App;
import app.squadron.TestHost;
import app.squadron.dialogs.CarTypes.CarType;
import app.squadron.handlers.DocumentFragment;
import app.squadron.handlers.PdfManualFragment;
import app.squadron.isuzu.R;
import app.squadron.ui.subscriptions.SubscriptionsTest;

/** The legal documents, the PDF screen by document type, and the car's manual tab. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Rule
    public final TestHost host = new TestHost();

    /** The brand and model that App holds from the start of the app. */
    @After
    public void firstBrand() {
        // Without this reset, the brand and model of the last manual() call would stay in App for
        // the next test.
        App.carType = CarType.OTHER;
        App.carModel = null;
    }

    private static String document(View root, int id) {
        // The document name the view was given; the unknown-type case expects null.
        return ((PDFView) root.findViewById(id)).getDocument();
    }

    @Test
    public void theTermsRowShowsThePrivacyPolicyAndTheUserAgreementOnTwoPages() throws Exception {
        host.signIn();
        ScreenMore more = host.launch(ScreenMore.class);
        // clickMenu finds the More row by its title text.
        SubscriptionsTest.clickMenu(more, more.getString(R.string.more_term_of_use));
        ScreenLegalDocuments legal = (ScreenLegalDocuments) host.next();
        TabLayout tabs = legal.findViewById(R.id.tab_layout);
        assertEquals("Privacy policy", tabs.getTabAt(0).getText().toString());
        assertEquals("User agreement", tabs.getTabAt(1).getText().toString());
        List<String> documents = new ArrayList<>();
        // Document fragments are collected in fragment-manager order, and the expected list has
        // the privacy policy first and the terms second.
        for (Fragment page : legal.getSupportFragmentManager().getFragments())
            if (page instanceof DocumentFragment) documents.add(document(page.getView(), R.id.pdfView));
        assertEquals(List.of("privacy_policy_ru.pdf", "terms_of_use.pdf"), documents);
    }

    private ScreenPDF pdf(Intent intent) {
        // Asserts that the intent targets ScreenPDF, then launches the screen with it, so the
        // intent's extras decide the document.
        assertEquals(ScreenPDF.class.getName(), intent.getComponent().getClassName());
        return host.launch(ScreenPDF.class, intent);
    }

    @Test
    public void theSignInLinksAndTheAppManualOpenTheirDocumentsByType() throws Exception {
        AuthScreen auth = host.launch(AuthScreen.class);
        // A first launch of the sign-in screen starts onboarding first; that intent is taken off
        // so the next one belongs to the document.
        host.nextStartedIntent(); // the onboarding of a first launch
        auth.findViewById(R.id.confirmText).performClick();
        ScreenPDF privacy = pdf(host.nextStartedIntent());
        assertEquals("privacy_policy_ru.pdf", document(privacy.getWindow().getDecorView(), R.id.pdfView));
        assertTrue(TestHost.shows(privacy.getWindow().getDecorView(), "Privacy policy"));
        // Documents opened from sign-in have no bottom bar, while the manual opened from More has
        // one.
        assertNull(privacy.findViewById(R.id.bottomNavigationView));
        auth.findViewById(R.id.userTermsText).performClick();
        ScreenPDF terms = pdf(host.nextStartedIntent());
        assertEquals("terms_of_use.pdf", document(terms.getWindow().getDecorView(), R.id.pdfView));
        assertTrue(TestHost.shows(terms.getWindow().getDecorView(), "User agreement"));

        host.signIn();
        ScreenMore more = host.launch(ScreenMore.class);
        SubscriptionsTest.clickMenu(more, more.getString(R.string.more_app_manual));
        ScreenPDF manual = pdf(host.nextStartedIntent());
        assertEquals("app_manual.pdf", document(manual.getWindow().getDecorView(), R.id.pdfView));
        assertTrue(manual.findViewById(R.id.bottomNavigationView) != null);

        // Type 1 is the car manual; a type the screen does not know leaves the view empty.
        ScreenPDF car = pdf(new Intent(host.app, ScreenPDF.class).putExtra("pdfType", 1));
        assertEquals("car_manual.pdf", document(car.getWindow().getDecorView(), R.id.pdfView));
        assertTrue(TestHost.shows(car.getWindow().getDecorView(), car.getString(R.string.more_doc_view)));
        ScreenPDF unknown = pdf(new Intent(host.app, ScreenPDF.class).putExtra("pdfType", 7));
        // pdfType 7 leaves the view with no document.
        assertNull(document(unknown.getWindow().getDecorView(), R.id.pdfView));
    }

    /** The manual tab of the car's tabs, as the car list opens them, or null without one. */
    private String manual(CarType type, String model) {
        // Sets the static brand, model and vehicle id that the car tabs read; the vehicle id is
        // the first car of the test backend.
        App.carType = type;
        App.carModel = model;
        App.vehicleId = host.server.backend.cars.get(0).get("vehicle_id").getAsString();
        TabsScreen tabs = host.launch(TabsScreen.class, new Intent(host.app, TabsScreen.class).putExtra("needControl", true));
        List<Fragment> pages = ((TabsScreen.TabsPagerAdapter) tabs.getViewPager().getAdapter()).getFragments();
        // When a manual exists it is the last page, so any other fragment there means this brand
        // and model have none.
        Fragment last = pages.get(pages.size() - 1);
        if (!(last instanceof PdfManualFragment)) return null;
        assertEquals(tabs.getString(R.string.car_tabs_manual), tabs.getViewPager().getAdapter().getPageTitle(pages.size() - 1));
        tabs.getViewPager().setCurrentItem(pages.size() - 1);
        // Selecting the page starts the load, and the wait ends when its progress bar is GONE.
        // This page uses the pdf_view and progress_bar ids, not the ids of the documents screen.
        host.until("the manual", () -> last.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return document(last.getView(), R.id.pdf_view);
    }

    @Test
    public void theCarsManualTabShowsTheManualOfItsBrandAndModel() {
        host.signIn();
        // Models map to their own file, and PSA's combo gets the partner manual. MAZDA's cx9 and
        // ISUZU's elf get no manual page.
        assertEquals("car_manual.pdf", manual(CarType.FORD_TRANSIT, "transit"));
        assertEquals("car_manual_hunter.pdf", manual(CarType.UAZ, "hunter"));
        assertEquals("car_manual_patriot_pickup.pdf", manual(CarType.UAZ, "patriot"));
        assertEquals("car_manual_cx5.pdf", manual(CarType.MAZDA, "cx5"));
        assertEquals("car_manual_partner.pdf", manual(CarType.PSA, "combo"));
        assertNull(manual(CarType.MAZDA, "cx9"));
        assertNull(manual(CarType.ISUZU, "elf"));
    }
}
