/*
 * Toggles one service-type chip when it is clicked. It flips the item's enabled flag and recolours
 * that chip in place with the same colours TagAdapter uses when binding. It then rebuilds the set
 * of enabled types from every item in the adapter and emits it to the dealers screen's
 * selectedTags.
 */
package app.squadron.handlers;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.ArraySet;
import android.view.View;

import androidx.biometric.R;

import app.squadron.util.AppUtils;
import app.squadron.ui.ScreenDealersFord;

import java.util.Iterator;

public class TagToggleListener implements View.OnClickListener {
    public final TagAdapter adapter;
    public final ServiceTypeHolder item;
    public final TagAdapter.ItemViewHolder holder;

    public TagToggleListener(TagAdapter tagAdapter, ServiceTypeHolder serviceTypeHolder, TagAdapter.ItemViewHolder itemViewHolder) {
        this.adapter = tagAdapter;
        this.item = serviceTypeHolder;
        this.holder = itemViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        boolean z = !this.item.enabled;
        ServiceTypeHolder serviceTypeHolder = this.item;
        // The flag is stored on the shared item, so a later rebind of this row shows the same
        // state.
        serviceTypeHolder.enabled = z;
        // The views are recoloured directly rather than by notifying the adapter, so only this
        // chip changes.
        if (z) {
            this.holder.icon.setColorFilter(Color.parseColor("#FFFFFF"));
            this.holder.title.setTextColor(Color.parseColor("#FFFFFF"));
            this.holder.container.getBackground().setColorFilter(AppUtils.getThemeValue(this.holder.context, R.attr.colorAccent), PorterDuff.Mode.SRC_ATOP);
        } else {
            this.holder.icon.setColorFilter(Color.parseColor("#000000"));
            this.holder.title.setTextColor(Color.parseColor("#000000"));
            this.holder.container.getBackground().setColorFilter(AppUtils.getThemeValue(this.holder.context, app.squadron.isuzu.R.attr.card_view_back_pressed), PorterDuff.Mode.SRC_ATOP);
        }
        // The full set is rebuilt on every click instead of adding or removing one type. Example:
        // with A enabled, clicking B emits {A.type, B.type}, and clicking A then emits {B.type}.
        // When everything is off, an empty set is emitted. Items sharing a type collapse to one
        // entry.
        ArraySet<ServiceTypeHolder.ServiceType> arraySet = new ArraySet<>();
        Iterator<ServiceTypeHolder> it = this.adapter.items.iterator();
        while (it.hasNext()) {
            ServiceTypeHolder next = it.next();
            if (next.enabled) {
                arraySet.add(next.type);
            }
        }
        ((ScreenDealersFord) this.adapter.listener).selectedTags.emit(arraySet);
    }
}
