/*
 * Step page that builds a centred TextView in code and sets its text from STEP_TEXTS, chosen by
 * the Type argument.
 */
package app.squadron.handlers;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.squadron.isuzu.R;

/**
 * One step page of CarAddingScreen: shows what to do in the car for the step in the "Type"
 * argument (0 to 2).
 */
public class CarAddingFragment extends Fragment {
    public static final int[] STEP_TEXTS = {
            R.string.car_adding_step_1_text, R.string.car_adding_step_2_text, R.string.car_adding_step_3_text };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        // Type must be 0, 1 or 2, and any other value throws ArrayIndexOutOfBoundsException. A
        // missing argument bundle throws NullPointerException, while a missing Type key reads as
        // 0.
        text.setText(STEP_TEXTS[getArguments().getInt("Type")]);
        return text;
    }
}
