/*
 * Checks the poll offer inside the car list and the polls screen it opens. Tapping the row removes
 * it at once and starts the polls screen with an is_rejected extra. Accepting walks the form
 * steps, and the stored POLLS_SHOWN_VERSION key stops the row from coming back. Closing the row
 * stores that key straight away and loads the refusal form, whose answer ends the screen. Each
 * form is driven by calling the web view client's page-finished and visited-history callbacks,
 * with a form's response URL standing for a sent answer.
 */
package app.squadron.ui.polls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.squadron.TestHost;
import app.squadron.isuzu.R;
import app.squadron.ui.CarListItem;
import app.squadron.ui.CarListScreen;
import app.squadron.ui.DealersTest;
import app.squadron.ui.widgets.StepsView;

/** The poll row of the car list and the polls it opens: six forms in turn, or the refusal form. */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {

    @Rule
    public final TestHost host = new TestHost();

    @Before
    public void pollsNotShownYet() {
        // Without this key the car list offers the polls, so every test starts with the poll row
        // present.
        host.signIn();
        host.settings().storage.removeKey("POLLS_SHOWN_VERSION");
    }

    /** The rows of the car list without the poll. */
    private int rows;

    private static boolean hasPollRow(CarListScreen list) {
        for (CarListItem item : list.carItems) if (item.isPoll) return true;
        return false;
    }

    /** Taps the poll row's part (accept or close) and opens the polls that it starts. */
    private PollsScreen tapPollRow(int part, boolean rejected) {
        CarListScreen list = host.launch(CarListScreen.class);
        host.until("the poll row", () -> list.carItems.size() > 2 && list.carItems.get(1).isPoll);
        // The car list's item count with the poll row removed, used later to check that the row
        // stays gone.
        rows = list.carItems.size() - 1;
        list.findViewById(part).performClick();
        // The row disappears from both the item list and the adapter count as soon as it is
        // tapped, before the polls screen runs.
        assertFalse(hasPollRow(list));
        assertEquals(rows, list.getAdapter().getItemCount());
        Intent intent = host.nextStartedIntent();
        assertEquals(PollsScreen.class.getName(), intent.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the check
        // instead of passing by default.
        assertEquals(rejected, intent.getBooleanExtra("is_rejected", !rejected));
        return host.launch(PollsScreen.class, intent);
    }

    private static WebView web(PollsScreen polls) {
        return polls.findViewById(R.id.web_view);
    }

    private static int stepsDone(PollsScreen polls) {
        StepsView steps = polls.findViewById(R.id.steps_view);
        int done = 0;
        for (int i = 0; i < steps.getChildCount(); i++) if (steps.getChildAt(i).isSelected()) done++;
        return done;
    }

    /** The form's page loads, and the user sends it. */
    private static void answer(PollsScreen polls, int n) {
        WebView web = web(polls);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page is shown only after it finishes loading, so the finish callback comes first and
        // visibility is checked before the answer is reported.
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        client.doUpdateVisitedHistory(web, "https://docs.google.com/forms/d/e/form" + n + "/formResponse", false);
    }

    @Test
    public void acceptingWalksTheSixFormsWithTheirStepsAndThePollsAreNotOfferedAgain() {
        PollsScreen polls = tapPollRow(R.id.pollsContainer, false);
        // Tapping accept alone stores nothing; the key is written only when the last form is sent.
        assertFalse(host.settings().storage.hasKey("POLLS_SHOWN_VERSION"));
        polls.findViewById(R.id.start_button).performClick();
        String first = shadowOf(web(polls)).getLastLoadedUrl();
        assertTrue(first.startsWith("https://docs.google.com/forms/"));
        assertEquals(1, stepsDone(polls));
        answer(polls, 1);
        assertEquals(2, stepsDone(polls));
        // The same response reported again does not skip a form; back returns to the last one.
        shadowOf(web(polls)).getWebViewClient().doUpdateVisitedHistory(web(polls), "https://docs.google.com/forms/d/e/form1/formResponse", false);
        assertEquals(2, stepsDone(polls));
        polls.onBackPressed();
        assertEquals(first, shadowOf(web(polls)).getLastLoadedUrl());
        assertEquals(1, stepsDone(polls));

        // Back left the screen at step 1. Response numbers 2 to 7 keep each reported URL different
        // from the one before, and these six answers complete the forms.
        for (int n = 2; n <= 7; n++) answer(polls, n);
        assertEquals(View.VISIBLE, polls.findViewById(R.id.end_button).getVisibility());
        assertEquals(View.GONE, polls.findViewById(R.id.steps_view).getVisibility());
        // Finishing every form records the polls as shown, so the car list below no longer offers
        // the row.
        assertTrue(host.settings().storage.hasKey("POLLS_SHOWN_VERSION"));
        polls.findViewById(R.id.end_button).performClick();
        assertTrue(polls.isFinishing());

        CarListScreen list = host.launch(CarListScreen.class);
        host.until("the cars", () -> list.carItems.size() == rows);
        assertFalse(hasPollRow(list));
    }

    @Test
    public void closingTheRowRecordsThePollsAndOpensTheRefusalFormWhichEndsTheScreen() {
        PollsScreen polls = tapPollRow(R.id.pollsCloseButton, true);
        // Refusing records the polls at once, so the row stays gone even if the refusal form is
        // never sent.
        assertTrue(host.settings().storage.hasKey("POLLS_SHOWN_VERSION"));
        assertEquals(View.GONE, polls.findViewById(R.id.start_button).getVisibility());
        assertTrue(shadowOf(web(polls)).getLastLoadedUrl().startsWith("https://docs.google.com/forms/"));
        // A connection error on a resource inside the page, built with the flag set to false,
        // leaves the screen open.
        shadowOf(web(polls)).getWebViewClient().onReceivedError(web(polls), DealersTest.request("https://docs.google.com/forms/logo.png", false), DealersTest.error(WebViewClient.ERROR_CONNECT));
        assertFalse(polls.isFinishing());
        answer(polls, 1);
        assertTrue(polls.isFinishing());
    }

    @Test
    public void aFormThatCannotLoadOffersARetryAndCloseLeaves() {
        PollsScreen polls = tapPollRow(R.id.pollsContainer, false);
        polls.findViewById(R.id.start_button).performClick();
        WebView web = web(polls);
        // A connection error on the form itself swaps the form for a retry button and hides the
        // steps.
        shadowOf(web).getWebViewClient().onReceivedError(web, DealersTest.request("https://docs.google.com/forms/"), DealersTest.error(WebViewClient.ERROR_CONNECT));
        assertEquals(View.VISIBLE, polls.findViewById(R.id.no_connection_button).getVisibility());
        assertEquals(View.GONE, polls.findViewById(R.id.steps_view).getVisibility());
        polls.findViewById(R.id.no_connection_button).performClick();
        // Retry reloads the web view exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(web).getWebViewClient().onReceivedError(web, DealersTest.request("https://docs.google.com/forms/"), DealersTest.error(WebViewClient.ERROR_CONNECT));
        polls.findViewById(R.id.close_button).performClick();
        assertTrue(polls.isFinishing());
        // Leaving before the forms are done does not record the polls, so the row will be offered
        // again.
        assertFalse(host.settings().storage.hasKey("POLLS_SHOWN_VERSION"));
    }
}
