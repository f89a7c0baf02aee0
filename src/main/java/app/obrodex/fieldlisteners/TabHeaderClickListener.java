/*
 * Click handler that forwards a click on an ObroDexTabHeader to its callback and passes the header
 * itself; when no callback is set, the click is dropped.
 */
package app.obrodex.fieldlisteners;

import android.view.View;

import app.squadron.ui.obrodex.widgets.ObroDexTabHeader;

public final class TabHeaderClickListener implements View.OnClickListener {

    public final ObroDexTabHeader header;

    public TabHeaderClickListener(ObroDexTabHeader obroDexTabHeader) {
        this.header = obroDexTabHeader;
    }

    @Override
    public final void onClick(View view) {
        ObroDexTabHeader.Callback callback = this.header.getCallback();
        if (callback != null) {
            callback.onHeaderClick(this.header);
        }
    }
}
