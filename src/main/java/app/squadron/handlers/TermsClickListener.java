/*
 * Opens ScreenPDF for the user terms, passing pdfType 3, a flag to hide navigation and the terms
 * title from resources.
 */
package app.squadron.handlers;

import android.content.Intent;
import android.view.View;

import app.squadron.isuzu.R;
import app.squadron.ui.ScreenPDF;

public final class TermsClickListener implements View.OnClickListener {
    public final AuthFragment fragment;
    public final View view;

    public TermsClickListener(AuthFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        AuthFragment fragment = this.fragment;
        View view = this.view;
        // The intent's context comes from the stored view, not the clicked one.
        Intent intent = new Intent(view.getContext(), ScreenPDF.class);
        intent.putExtra("pdfType", 3);
        intent.putExtra("hideNavigation", true);
        // getString needs the fragment to be attached; otherwise it throws IllegalStateException.
        intent.putExtra("title", fragment.getString(R.string.user_terms_title));
        fragment.startActivity(intent);
    }
}
