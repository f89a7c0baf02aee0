/*
 * A header view built entirely in code. A horizontal row holds an arrow back button and a column
 * with a bold title and a subtitle that stays hidden until set. What the back click does is
 * decided from the view's context at tap time, and the accessors read and change the title,
 * subtitle and back-button visibility.
 */
package app.squadron.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.squadron.handlers.Refreshable;

/**
 * The header bar that screens put on top of their layout: a back button, which steps a
 * Refreshable screen back and acts as the system back on the others, and a title with an
 * optional subtitle.
 */
public class BlockHeader extends FrameLayout {
    public final TextView backView;
    public final TextView titleView;
    public final TextView subtitleView;

    public BlockHeader(Context context) {
        super(context);
        // Converts 16dp to pixels for the screen density, e.g. 48 px at density 3.0; half of that
        // pads the row's top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        backView = new TextView(context);
        backView.setText("\u2190");
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        backView.setPadding(0, 0, padding, 0);
        // The context is checked on each click, and a Refreshable context wins even if it is also
        // an Activity.
        backView.setOnClickListener(v -> {
            if (getContext() instanceof Refreshable) ((Refreshable) getContext()).refresh();
            else if (getContext() instanceof Activity) ((Activity) getContext()).onBackPressed();
        });
        row.addView(backView);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        subtitleView = new TextView(context);
        // Hidden from the start, so a header with only a title takes no room for a subtitle.
        subtitleView.setVisibility(View.GONE);
        texts.addView(titleView);
        texts.addView(subtitleView);
        row.addView(texts);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getHeaderText() {
        // Returns the title text only, never the subtitle.
        return titleView.getText().toString();
    }

    public void setHeaderText(String text) {
        // Leaves the subtitle and its visibility as they are; only setTitleAndSubtitle changes
        // those.
        titleView.setText(text);
    }

    /** A null or empty subtitle is hidden. */
    public void setTitleAndSubtitle(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public boolean getBackButton() {
        // Anything but VISIBLE counts as hidden.
        return backView.getVisibility() == View.VISIBLE;
    }

    public void setBackButton(boolean shown) {
        backView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** Empties the title and subtitle, as after signing out. */
    public void clearData() {
        setTitleAndSubtitle("", null);
    }
}
