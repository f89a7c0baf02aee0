/*
 * Retry button for DealerSingleFragment's web page that hides the no-connection group, shows
 * progress, clears the error flag and reloads the page.
 */
package app.squadron.handlers;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener {

    public final DealerSingleFragment owner;

    public RetryClickListener(DealerSingleFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View v) {
        DealerSingleFragment owner = this.owner;
        owner.noConnectionGroup.setVisibility(View.GONE);

        owner.progressBar.setVisibility(View.VISIBLE);
        // The flag is cleared before reload, so it starts false for the new load.
        owner.hasError = false;
        owner.webView.reload();
    }
}
