/*
 * Click handler that opens ScreenPDF with pdfType 0, navigation hidden and the confirm_text_title
 * string as its title. The intent's context comes from the anchor view, while the fragment
 * supplies the title and starts the activity, so the fragment must be attached to its activity
 * when the click happens.
 */
package app.squadron.handlers;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.squadron.isuzu.R;
import app.squadron.ui.ScreenPDF;

import java.util.Objects;

public final class OpenPdfClickListener implements View.OnClickListener {
    public final AuthFragment fragment;
    public final View anchorView;

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        View anchorView = this.anchorView;
        Objects.requireNonNull(fragment);
        Intent intent = new Intent(anchorView.getContext(), ScreenPDF.class);
        intent.putExtra("pdfType", 0);
        intent.putExtra("hideNavigation", true);
        intent.putExtra("title", fragment.getString(R.string.confirm_text_title));
        fragment.startActivity(intent);
    }

    public OpenPdfClickListener(AuthFragment fragment, View anchorView) {
        this.fragment = fragment;
        this.anchorView = anchorView;
    }
}
