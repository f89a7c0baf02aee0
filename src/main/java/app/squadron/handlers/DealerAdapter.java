/*
 * RecyclerView adapter that shows dealer cards with name, address, phone and site. A dealer that
 * is opened also gets a highlighted background and a route block. The navigation apps are looked
 * up once in the constructor. Each view holder builds one button per app, with dividers between
 * them, and hands phone, site, map and navigation clicks to separate listener classes that receive
 * the holder. Callers fill the public dealers list; nothing here notifies the adapter of changes
 * to it.
 */
package app.squadron.handlers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.squadron.dialogs.NavigationApps;
import app.squadron.dialogs.NavigationHelper;
import app.squadron.isuzu.R;
import app.squadron.models.Dealer;

import java.util.ArrayList;
import java.util.List;

public class DealerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public final DealerListener listener;
	/**
	 * Starts empty; getItemCount and onBindViewHolder read it directly, so its size is the row
	 * count.
	 */
	public final List<Dealer> dealers = new ArrayList<>();
	public final List<NavigationHelper> navigators;
	public Context context;
	public Dealer selectedDealer;

	public DealerAdapter(Context context, DealerListener listener) {
		this.context = context;
		this.listener = listener;
		// Fetched once here; every holder built later reuses this same list to create its buttons.
		navigators = NavigationApps.getNavigationApps(context);
	}

	@Override
	public int getItemCount() {
		return dealers.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id follows the slot rather than the dealer when the list
		// changes.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_dealer_ford, parent, false);
		return new DealerViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		Dealer item = dealers.get(position);
		DealerViewHolder typedHolder = ((DealerViewHolder) holder);

		typedHolder.dealer = item;
		typedHolder.name.setText(item.getName());
		typedHolder.address.setText(item.getAddress());
		typedHolder.phone.setText(item.getPhone());
		// Needs a non-null phone string; an empty one hides the number while INVISIBLE keeps its
		// space in the row.
		typedHolder.phone.setVisibility(item.getPhone().isEmpty() ? View.INVISIBLE : View.VISIBLE);
		typedHolder.website.setText(item.getSite());
		// Only opened dealers show the route block and get the selected_item background; all
		// others get white.
		typedHolder.routeBlock.setVisibility(!item.isOpened() ? View.GONE : View.VISIBLE);
		int color = context.getResources().getColor(item.isOpened() ? R.color.selected_item : R.color.white, context.getTheme());
		typedHolder.mapBlock.setBackgroundColor(color);
	}

	public class DealerViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout mapBlock;
		public TextView name, phone, website, address;
		public LinearLayout routeBlock;
		public Dealer dealer;
		public final DealerAdapter adapter = DealerAdapter.this;

		public DealerViewHolder(View view) {
			super(view);
			mapBlock = view.findViewById(R.id.mapViewBlock);
			// With no navigation apps the map block cannot be tapped, and no buttons are built
			// below.
			if(navigators.isEmpty()) {
				mapBlock.setClickable(false);
				mapBlock.setFocusable(false);
			}
			name = view.findViewById(R.id.stationName);
			address = view.findViewById(R.id.stationAddress);
			phone = view.findViewById(R.id.stationNumber);
			website = view.findViewById(R.id.stationWebsite);
			routeBlock = view.findViewById(R.id.routeBlock);
			if(!navigators.isEmpty()) {
				LinearLayout linearLayout = view.findViewById(R.id.navigators_block);
				// A width of 0 with weight 1 splits the row evenly among the app buttons; every
				// button shares this one params object.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1;
				LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1;
				int index = 0;
				for(NavigationHelper helper : navigators) {
					// A divider goes before every button except the first, so three apps give
					// button, divider, button, divider, button.
					if(index > 0) {
						final View dViewD = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_divider_vertical, null);
						linearLayout.addView(dViewD, separatorParams);
					}
					final View dView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_navigation_app, null);
					final TextView textView = dView.findViewById(R.id.navigation_name);
					textView.setText(helper.getNameResId());
					final ImageView imageView = dView.findViewById(R.id.navigation_icon);
					imageView.setImageResource(helper.getIconResId());
					linearLayout.addView(dView, layoutParams);
					// Each button gets its own listener, bound to this holder and to that app's
					// helper.
					dView.setOnClickListener(new DealerNavigateClickListener(this, helper));
					index++;
				}
				linearLayout.invalidate();
				mapBlock.setOnClickListener(new DealerRowClickListener(this));
			}
			// Phone and site listeners are set on every holder, whether or not any navigation app
			// exists.
			phone.setOnClickListener(new DialDealerClickListener(this));
			website.setOnClickListener(new DealerWebsiteClickListener(this));
		}
	}

	public interface DealerListener {
	}
}
