/*
 * Save handler for an edit dialog that copies the EditText's text into the insurance item's title
 * and tells OsagoFragment's adapter to redraw.
 */
package app.squadron.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

public class NameEditSaveListener implements DialogInterface.OnClickListener {
    public final OsagoFragment owner;
    public final InsuranceItem item;
    public final EditText input;

    public NameEditSaveListener(final OsagoFragment owner, final InsuranceItem item, final EditText input) {
        this.owner = owner;
        this.item = item;
        this.input = input;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        // The text is taken as is, without trimming; empty input gives an empty title.
        item.title = input.getText().toString();

        owner.adapter.notifyDataSetChanged();
    }
}
