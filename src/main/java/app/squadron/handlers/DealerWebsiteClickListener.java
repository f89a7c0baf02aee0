/*
 * Reads the website text from the row's view at tap time and hands it to whatever app handles
 * ACTION_VIEW. If no app can take it, an error alert is shown instead.
 */
package app.squadron.handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.squadron.isuzu.R;
import app.squadron.util.AppUtils;

/**
 * Website of a dealer row: opens it in a browser, with an http prefix when it has no scheme.
 */
public final class DealerWebsiteClickListener implements View.OnClickListener {
    public final DealerAdapter.DealerViewHolder holder;

    public DealerWebsiteClickListener(DealerAdapter.DealerViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        String url = holder.website.getText().toString();
        // Blank or whitespace-only text does nothing, so no intent is ever started for an empty
        // field.
        if (url.trim().isEmpty()) return;
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            AppUtils.showAlert(view.getContext(), view.getContext().getString(R.string.error), view.getContext().getString(R.string.dealers_cannot_find_app));
        }
    }
}
