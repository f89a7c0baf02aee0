/*
 * Renames an insurance item from a dialog's text field and refreshes the list so the new title
 * shows.
 */
package app.squadron.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

public class RenameDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds the fragment, whose own adapter field is the one refreshed.
     */
    public final InsuranceFragment adapter;
    public final InsuranceItem item;
    public final EditText input;

    public RenameDialogClickListener(InsuranceFragment adapter, InsuranceItem item, EditText input) {
        this.adapter = adapter;
        this.item = item;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is taken as typed, so an empty field gives an empty title.
        item.title = input.getText().toString();
        adapter.adapter.notifyDataSetChanged();
    }
}
