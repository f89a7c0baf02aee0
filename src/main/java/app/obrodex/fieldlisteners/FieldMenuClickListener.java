/*
 * Click handler for an ObroDexField that opens a popup menu styled with the PopupMenu theme and
 * anchored on the field's container view; item clicks go to a MenuItemClickListener for the same
 * field.
 */
package app.obrodex.fieldlisteners;

import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.squadron.isuzu.R;
import app.squadron.ui.obrodex.widgets.ObroDexField;

public final class FieldMenuClickListener implements View.OnClickListener {

    public final ObroDexField field;

    @Override
    public final void onClick(View view) {
        ObroDexField obroDexField = this.field;
        // No menu opens when menuResId is 0, which is never a valid resource id, or once editDone
        // is set.
        if (obroDexField.menuResId != 0 && !obroDexField.editDone) {
            PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(this.field.getContext(), R.style.PopupMenu), (ConstraintLayout) this.field.findCachedView(R.id.container));
            popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this.field));
            popupMenu.getMenuInflater().inflate(this.field.menuResId, popupMenu.getMenu());
            popupMenu.show();
        }
    }

    public FieldMenuClickListener(ObroDexField obroDexField) {
        this.field = obroDexField;
    }
}
