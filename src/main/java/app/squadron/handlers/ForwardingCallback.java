/*
 * Input-mask listener. On each text change it passes the value argument to the view holder's
 * validate and then calls refreshIcon; it ignores the success flag and the key.
 */
package app.squadron.handlers;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

public final class ForwardingCallback implements MaskedTextChangedListener.ValueListener {
    public final CarItemsAdapter.SwitcherViewHolder presenter;

    @Override
    public final void onTextChanged(boolean success, String key, String value) {
        CarItemsAdapter.SwitcherViewHolder holder = presenter;
        holder.validate(value);
        holder.refreshIcon();
    }

    public ForwardingCallback(CarItemsAdapter.SwitcherViewHolder presenter) {
        this.presenter = presenter;
    }
}
