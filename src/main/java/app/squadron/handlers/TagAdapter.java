/*
 * Shows service-type tags as toggleable chips in a RecyclerView. Each chip shows either its label
 * text or an icon. Enabled chips are drawn white on the theme's accent colour, and disabled ones
 * black on the card_view_back_pressed theme colour. Each bind attaches a TagToggleListener that
 * flips the item and reads this adapter's items and listener to report the full selection. The
 * selection state lives in the ServiceTypeHolder objects, not in the views.
 */
package app.squadron.handlers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.biometric.R;
import androidx.recyclerview.widget.RecyclerView;

import app.squadron.util.AppUtils;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    /**
     * The caller's list is stored by reference, and TagToggleListener iterates it to build the
     * selection, so both see the same enabled flags.
     */
    public ArrayList<ServiceTypeHolder> items;
    /**
     * TagToggleListener casts this to ScreenDealersFord, so only that screen can be passed here.
     */
    public SelectionListener listener;

    public interface SelectionListener {
    }

    /**
     * Caches the chip's views and context so bind and toggle code can recolour them without
     * further lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public Context context;
        public ImageView icon;
        public TextView title;

        public ItemViewHolder(View view) {
            super(view);
            // A lookup that finds no view returns null, and the later bind would then fail on it.
            this.title = (TextView) view.findViewById(androidx.media.R.id.title);
            this.icon = (ImageView) view.findViewById(app.squadron.isuzu.R.id.bookmarkItem);
            this.container = (FrameLayout) view.findViewById(app.squadron.isuzu.R.id.tagLayout);
            this.context = view.getContext();
        }
    }

    /**
     * Assumes items is non-null, since getItemCount reads its size.
     */
    public TagAdapter(Context context, ArrayList<ServiceTypeHolder> arrayList, SelectionListener selectionListener) {
        this.inflater = LayoutInflater.from(context);
        this.items = arrayList;
        this.listener = selectionListener;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemViewHolder(this.inflater.inflate(app.squadron.isuzu.R.layout.list_item_tag_dealer, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        ServiceTypeHolder serviceTypeHolder = this.items.get(i);
        // A fresh listener is attached on every bind, so a recycled holder toggles the item now at
        // this position and not its previous one.
        itemViewHolder.container.setOnClickListener(new TagToggleListener(this, serviceTypeHolder, itemViewHolder));
        // A null label means the chip shows its icon. The two branches swap the visibility values
        // of title and icon, so only one of them shows.
        if (serviceTypeHolder.label == null) {
            itemViewHolder.title.setVisibility(8);
            itemViewHolder.icon.setVisibility(0);
        } else {
            itemViewHolder.icon.setVisibility(8);
            itemViewHolder.title.setVisibility(0);
            itemViewHolder.title.setText(serviceTypeHolder.label);
        }
        // Both branches set the icon, text and background colours, so a recycled holder never
        // keeps a previous item's colours. These colours must match the ones in TagToggleListener.
        if (serviceTypeHolder.enabled) {
            itemViewHolder.icon.setColorFilter(Color.parseColor("#FFFFFF"));
            itemViewHolder.title.setTextColor(Color.parseColor("#FFFFFF"));
            // SRC_ATOP tints only the background's drawn pixels, so the chip keeps its shape.
            itemViewHolder.container.getBackground().setColorFilter(AppUtils.getThemeValue(itemViewHolder.context, R.attr.colorAccent), PorterDuff.Mode.SRC_ATOP);
            return;
        }
        itemViewHolder.icon.setColorFilter(Color.parseColor("#000000"));
        itemViewHolder.title.setTextColor(Color.parseColor("#000000"));
        itemViewHolder.container.getBackground().setColorFilter(AppUtils.getThemeValue(itemViewHolder.context, app.squadron.isuzu.R.attr.card_view_back_pressed), PorterDuff.Mode.SRC_ATOP);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }
}
