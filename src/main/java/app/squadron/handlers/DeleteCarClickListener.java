/*
 * Click handler for the delete row of the car list. It reaches the CarInfoFragment through the
 * view holder's adapter listener, which must be that fragment or the cast fails. It asks for
 * confirmation before deleting.
 */
package app.squadron.handlers;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import app.squadron.App;
import app.squadron.util.AppUtils;
import app.squadron.isuzu.R;

import java.util.Objects;

public final class DeleteCarClickListener implements View.OnClickListener {
    public final CarItemsAdapter.DeleteViewHolder owner;

    public DeleteCarClickListener(CarItemsAdapter.DeleteViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        CarInfoFragment fragment = (CarInfoFragment)owner.adapter.listener;
        Objects.requireNonNull(fragment);
        // In demo mode the action is refused with a toast and no dialog appears.
        if (App.demoMode) {
            AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.demo_func_unavailable));
        } else if (fragment.itemStore.isDisposed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(fragment.getContext(), R.style.AlertDialogCustom));
            builder.setTitle(fragment.getResources().getString(R.string.settings_delete_car));
            builder.setMessage(fragment.getResources().getString(R.string.settings_delete_car_text));
            // Confirming hands the fragment to RetryDialogClickListener; cancelling uses the
            // shared NoOpDialogClickListener, and a cancelable dialog can also be dismissed.
            builder.setPositiveButton(fragment.getResources().getString(R.string.button_delete), new RetryDialogClickListener(fragment));
            builder.setNegativeButton(fragment.getResources().getString(R.string.button_cancel), NoOpDialogClickListener.INSTANCE);
            builder.setCancelable(true);
            builder.show();
        }
    }
}
