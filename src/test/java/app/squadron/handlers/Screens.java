/*
 * Test helpers that drive the app's screens the way a user would, under Robolectric. openCar signs
 * in, polls the car list until exactly one row shows the car's plate, and taps that row. start
 * then takes the intent the app recorded for the next activity, checks its target, and builds the
 * activity. collect walks the view tree to gather every view with a given id, and text reads the
 * text of a TextView found by id.
 */
package app.squadron.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.squadron.TestHost;
import app.squadron.isuzu.R;
import app.squadron.ui.CarListScreen;
import app.squadron.ui.TabsScreen;

/** What the tests of this package do on the screens as the user does. */
final class Screens {

    /** Signs in, opens the car list and taps the car's row; returns the car's tabs. */
    static ActivityController<TabsScreen> openCar(TestHost host, JsonObject car) {
        host.signIn();
        CarListScreen carList = host.launch(CarListScreen.class);
        String plate = car.get("plate_number").getAsString();
        // The list is refilled on every poll because the rows may still be loading. It is cleared
        // first so earlier polls leave no duplicates.
        List<View> rows = new ArrayList<>();
        host.until("the car in the list", () -> {
            rows.clear();
            collect(carList.getWindow().getDecorView(), R.id.linearLayout, rows);
            // Rows without a carNumber view are dropped. The shown plate has its spaces removed
            // before the compare, so "A 001 AA 77" matches only a plate_number stored as
            // "A001AA77".
            rows.removeIf(row -> row.findViewById(R.id.carNumber) == null
                    || !text(row, R.id.carNumber).replace(" ", "").equals(plate));
            // Exactly one match is required. Zero means the list has not loaded, and two would
            // make the tap below ambiguous.
            return rows.size() == 1;
        });
        // The click makes the app start an activity. Robolectric only records that intent, and
        // start reads it next.
        rows.get(0).performClick();
        return start(host, TabsScreen.class);
    }

    /** Creates and resumes the next activity the app started, which must be of the type. */
    static <T extends Activity> ActivityController<T> start(TestHost host, Class<T> type) {
        Intent intent = host.nextStartedIntent();
        // Fails the test if the app started some other activity. The intent must name an explicit
        // component, or getComponent yields null.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Running the main looper's queued tasks lets work posted during creation finish before
        // the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View view(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static void collect(View view, int id, List<View> into) {
        // The view is added before its children are visited, so a matching group and matching
        // views inside it are all collected, in depth-first order.
        if (view.getId() == id) into.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, into);
    }
}
