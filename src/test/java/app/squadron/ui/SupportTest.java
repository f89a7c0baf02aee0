/*
 * Robolectric tests that reach the support screen the way a user does: sign in, set the brand,
 * launch the More screen, tap its support entry and take the screen that follows. Questions are
 * read from the list's FaqAdapter items. The first test opens and closes an answer, fires the
 * links inside two answers, and taps the phone and mail rows, checking the intent each one starts.
 * The second test checks that CarType.UAZ gets its own question set.
 */
package app.squadron.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.squadron.App;
import app.squadron.TestHost;
import app.squadron.dialogs.CarTypes.CarType;
import app.squadron.isuzu.R;
import app.squadron.ui.adapters.FaqAdapter;
import app.squadron.ui.subscriptions.SubscriptionsTest;
import app.ui.onboarding.items.FaqQuestion;

/** The support page from the More menu: its questions, and its phone, mail and site links. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Rule
    public final TestHost host = new TestHost();

    /**
     * App.appType is a static field, so the brand set here stays in force for every screen the
     * test opens afterwards. It is assigned before the More screen is launched, and a wrong next
     * screen fails the cast.
     */
    private SupportScreen open(CarType brand) throws Exception {
        host.signIn();
        App.appType = brand;
        ScreenMore more = host.launch(ScreenMore.class);
        SubscriptionsTest.clickMenu(more, more.getString(R.string.more_support));
        return (SupportScreen) host.next();
    }

    /**
     * Questions are read from the adapter's items rather than from the row views, so rows that are
     * not laid out still count.
     */
    private static List<String> questions(SupportScreen support) {
        List<String> questions = new ArrayList<>();
        for (FaqQuestion item : ((FaqAdapter) ((RecyclerView) support.findViewById(R.id.recycler_view)).getAdapter()).getItems())
            questions.add(item.getQuestion());
        return questions;
    }

    /**
     * Takes the first ClickableSpan over the whole text. An answer with no span throws
     * ArrayIndexOutOfBoundsException, and a text that isn't Spanned throws ClassCastException.
     */
    private static ClickableSpan link(TextView answer) {
        Spanned text = (Spanned) answer.getText();
        return text.getSpans(0, text.length(), ClickableSpan.class)[0];
    }

    @Test
    public void answersOpenAndCloseAndTheLinksDialMailAndOpenTheSite() throws Exception {
        SupportScreen support = open(CarType.OTHER);
        assertTrue(questions(support).contains("Не работает предпусковой отопитель"));
        RecyclerView faq = support.findViewById(R.id.recycler_view);
        TextView question = faq.getChildAt(0).findViewById(R.id.question_text);
        TextView answer = faq.getChildAt(0).findViewById(R.id.answer_text);
        // Answers start collapsed, and each tap on the question toggles between GONE and VISIBLE,
        // as the second click below shows.
        assertEquals(View.GONE, answer.getVisibility());
        question.performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        // The span's onClick is called directly with the answer view, as a tap on the link would
        // call it, and the intent it starts is taken from the host.
        link(answer).onClick(answer);
        Intent site = host.nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://service.example", site.getDataString());
        question.performClick();
        assertEquals(View.GONE, answer.getVisibility());

        // The third answer's link dials a tel URI without spaces, unlike the phone row's URI
        // below.
        TextView registered = faq.getChildAt(2).findViewById(R.id.answer_text);
        link(registered).onClick(registered);
        assertEquals("tel:+70000000000", host.nextStartedIntent().getDataString());

        support.findViewById(R.id.phone_text).performClick();
        Intent dial = host.nextStartedIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 000 000 00 00", dial.getDataString());
        support.findViewById(R.id.mail_text).performClick();
        Intent mail = host.nextStartedIntent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"support@abc.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void theUazAppChecksCarsInTheAppAndAsksAboutTheEngineStartInstead() throws Exception {
        SupportScreen support = open(CarType.UAZ);
        List<String> questions = questions(support);
        assertEquals(8, questions.size());
        assertTrue(questions.contains("Не работает запуск двигателя"));
        assertFalse(questions.contains("Не работает предпусковой отопитель"));
        TextView answer = ((RecyclerView) support.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.answer_text);
        // This brand's first answer explains a check made in the app and carries no https link,
        // unlike the default brand's first answer.
        assertTrue(answer.getText().toString().startsWith("Вы можете проверить доступность телематических функций следующим способом"));
        assertFalse(answer.getText().toString().contains("https://"));
    }
}
