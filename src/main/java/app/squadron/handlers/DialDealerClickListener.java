/*
 * Reads the phone text from the dealer row at tap time and opens the dialer already filled in with
 * it, without placing a call. If no app handles the intent, an error alert is shown.
 */
package app.squadron.handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.squadron.isuzu.R;
import app.squadron.util.AppUtils;

/**
 * Phone number of a dealer row: opens the dialer with it.
 */
public final class DialDealerClickListener implements View.OnClickListener {
    public final DealerAdapter.DealerViewHolder holder;

    public DialDealerClickListener(DealerAdapter.DealerViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        String number = holder.phone.getText().toString();
        // Blank text is ignored, so the dialer never opens with an empty number.
        if (number.trim().isEmpty()) return;
        try {
            // The text is added after "tel:" exactly as shown, so "+1 555" becomes "tel:+1 555".
            view.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        } catch (Exception e) {
            AppUtils.showAlert(view.getContext(), view.getContext().getString(R.string.error), view.getContext().getString(R.string.dealers_cannot_find_app));
        }
    }
}
