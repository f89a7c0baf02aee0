/*
 * Click handler for the odometer row of the car items list. It takes the first matching action in
 * this order: demo mode only shows a toast; a row with a menu opens the odometer source popup; a
 * row being edited hides the keyboard and saves; any other row switches into editing.
 */
package app.squadron.handlers;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.view.ContextThemeWrapper;

import app.squadron.App;
import app.squadron.isuzu.R;
import app.squadron.util.AppUtils;

import java.util.Objects;

public final class OdometerFieldClickListener implements View.OnClickListener {
    public final CarItemsAdapter.SwitcherViewHolder odometer;

    /**
     * Shows the source menu or toggles editing of the field
     * @param view View that generated event
     */
    @Override
    public final void onClick(View view) {
        CarItemsAdapter.SwitcherViewHolder odometer = this.odometer;
        Objects.requireNonNull(odometer);
        if (App.demoMode) {
            AppUtils.showToast(odometer.adapter.context, odometer.adapter.context.getString(R.string.demo_func_unavailable));
        } else if (odometer.item.hasMenu) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(odometer.adapter.context, R.style.PopupMenu);
            PopupMenu menu = new PopupMenu(wrapper, odometer.description);
            // Menu choices go to MenuItemSelectListener, which gets the same view holder.
            menu.setOnMenuItemClickListener(new MenuItemSelectListener(odometer));
            menu.getMenuInflater().inflate(R.menu.odometer_source, menu.getMenu());
            menu.show();
        } else if (odometer.item.editing) {
            odometer.inputManager.hideSoftInputFromWindow(odometer.editText.getWindowToken(), 0);
            odometer.saveEdit();
        } else {
            odometer.item.editing = true;
            odometer.refreshIcon();
            // 8 is View.GONE and 0 is View.VISIBLE, so the text label is swapped out for the edit
            // field.
            odometer.description.setVisibility(8);
            odometer.editText.setVisibility(0);
            odometer.editText.requestFocus();
            EditText editText = odometer.editText;
            // Puts the cursor after the last character, for example at 5 for 12345, so that typing
            // adds to the end.
            editText.setSelection(editText.getText().length());
            // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
            odometer.inputManager.showSoftInput(odometer.editText, 1);
        }
    }

    public OdometerFieldClickListener(CarItemsAdapter.SwitcherViewHolder odometer) {
        this.odometer = odometer;
    }
}
