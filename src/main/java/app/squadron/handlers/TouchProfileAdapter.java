/*
 * RecyclerView adapter for a profile list that also acts as the list's item touch listener. Rows
 * are headers (type 1), an avatar header (type 5) or switch rows for every other type.
 * onBindViewHolder branches on the same item types that getItemViewType maps to views, so each
 * cast gets the holder made for it. A GestureDetector built in the constructor turns taps into
 * onItemClick through onInterceptTouchEvent, and long presses into onItemLongPress. Both report
 * the child under the touch and its adapter position, so the adapter must be added to the
 * RecyclerView as an item touch listener for either to fire.
 */
package app.squadron.handlers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.isuzu.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TouchProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerView.OnItemTouchListener {

	/**
	 * Fed only from onInterceptTouchEvent, and only while a child lies under the touch and a
	 * listener is set.
	 */
	public GestureDetector gestureDetector;
	public ItemEventListener listener;
	public Context context;
	public ArrayList<InsuranceItem> items;

	public TouchProfileAdapter(Context context, final RecyclerView recyclerView,
							   ArrayList<InsuranceItem> items, ItemEventListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				// Returning true on tap-up is what makes onInterceptTouchEvent report a click.
				return true;
			}
			@Override
			public void onLongPress(MotionEvent event) {
				// getChildAdapterPosition can return NO_POSITION (-1) for a child that is being
				// removed, and that value is passed on unchanged.
				View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
				if(child != null && TouchProfileAdapter.this.listener != null) {
					TouchProfileAdapter.this.listener.onItemLongPress(child, recyclerView.getChildAdapterPosition(child));
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id belongs to the slot rather than to the item.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		InsuranceItem item = items.get(position);
		if(item.type == 1)
			return 2;
		if(item.type == 5)
			return 3;
		return 1;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		InsuranceItem item = items.get(position);
		// Branches on item.type the same way getItemViewType does, so each cast below gets the
		// holder created for that type.
		if(item.type == 1) {
			HeaderRowHolder headerRowHolder = (HeaderRowHolder) holder;
			// The null checks guard views that findViewById did not find in the inflated layout.
			if(item.name != null && headerRowHolder.title != null) {
				headerRowHolder.title.setText(item.name);
			}
			// Only the first row hides the divider; it is set both ways because holders are
			// recycled.
			if(position == 0)
				headerRowHolder.headerLine.setVisibility(View.GONE);
			else
				headerRowHolder.headerLine.setVisibility(View.VISIBLE);
			if(headerRowHolder.description != null && item.type != 1) {
				LinearLayout.LayoutParams itemCardLayoutParams;
				if(item.title != null) {
					headerRowHolder.description.setText(item.title);
					headerRowHolder.description.setVisibility(View.VISIBLE);
					int defaultHeight = 64;
					itemCardLayoutParams = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, defaultHeight)));
				} else {
					headerRowHolder.description.setVisibility(View.GONE);
					int defaultHeight = 48;
					itemCardLayoutParams = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, defaultHeight)));
				}
				headerRowHolder.itemView.setLayoutParams(itemCardLayoutParams);
			}
		} else if(item.type == 5) {
			AvatarRowHolder headerRowHolder = (AvatarRowHolder) holder;
			boolean hasImage = false;
			Bitmap image = item.image;
			// With no bitmap, the avatar view keeps its previous image but is hidden.
			if(image != null) {
				headerRowHolder.avatar.setImageBitmap(image);
				hasImage = true;
			}
			headerRowHolder.setAvatarVisible(hasImage);
		} else {
			SwitcherRowHolder switcherRowHolder = (SwitcherRowHolder) holder;
			if(item.name != null && switcherRowHolder.title != null) {
				switcherRowHolder.title.setText(item.name);
			}
			if(switcherRowHolder.description != null && item.type != 1) {
				LinearLayout.LayoutParams itemCardLayoutParams;
				// Example: a null title with a hint set shows the hint at 64 dp, and both null
				// hides the description at 48 dp. When both are set, the title is shown.
				if(item.title == null && item.hint == null) {
					switcherRowHolder.description.setVisibility(View.GONE);
					int defaultHeight = 48;
					itemCardLayoutParams = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, defaultHeight)));
				} else {
					String text = item.title == null ? item.hint : item.title;
					switcherRowHolder.description.setText(text);
					switcherRowHolder.description.setVisibility(View.VISIBLE);
					int defaultHeight = 64;
					itemCardLayoutParams = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, defaultHeight)));
				}
				switcherRowHolder.container.setLayoutParams(itemCardLayoutParams);
			}
			// Only types 2 and 4 show a control; every other switch row hides the switch, the
			// loader and the label.
			if(item.type != 4 && item.type != 2) {
				switcherRowHolder.hint.setVisibility(View.GONE);
				switcherRowHolder.switcher.setVisibility(View.GONE);
				switcherRowHolder.loader.setVisibility(View.GONE);
			} else {
				// A non-zero state shows the loader and makes the switch INVISIBLE, so the row
				// keeps its space.
				if(item.state != 0) {
					switcherRowHolder.switcher.setVisibility(View.INVISIBLE);
					switcherRowHolder.loader.setVisibility(View.VISIBLE);
					switcherRowHolder.hint.setVisibility(View.GONE);
				} else {
					// The checked value is reapplied even for type 4, whose switch stays hidden.
					switcherRowHolder.switcher.setChecked(item.checked);
					switcherRowHolder.loader.setVisibility(View.GONE);
					// Example: type 4 with state 0 and checked true shows the switcher_on text
					// instead of the switch; type 2 shows the switch itself.
					if(item.type == 4) {
						switcherRowHolder.switcher.setVisibility(View.INVISIBLE);
						switcherRowHolder.hint.setVisibility(View.VISIBLE);
						Resources resources = context.getResources();
						switcherRowHolder.hint.setText(item.checked ? resources.getString(R.string.switcher_on) : resources.getString(R.string.switcher_off));
					} else {
						switcherRowHolder.switcher.setVisibility(View.VISIBLE);
						switcherRowHolder.hint.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		DebugLog.logDebug("onCreateViewHolder: " + viewType, TouchProfileAdapter.class);
		if(viewType == 2) {
			View view = LayoutInflater.from(context).inflate(R.layout.main_nots_list_header, parent, false);
			return new HeaderRowHolder(view);
		} else if(viewType == 3) {
			View view = LayoutInflater.from(context).inflate(R.layout.profile_screen_header, parent, false);
			return new AvatarRowHolder(view);
		} else {
			View view = LayoutInflater.from(context).inflate(R.layout.main_nots_list_switcher, parent, false);
			return new SwitcherRowHolder(view);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		View childView = rv.findChildViewUnder(e.getX(), e.getY());
		// The detector sees the event only after a child and a listener are found; a true result
		// from tap-up fires onItemClick and intercepts the stream.
		if(childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
			listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
			// Returning true sends the rest of the gesture to onTouchEvent, which ignores it.
			return true;
		}
		return false;
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}


	@Override
	public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
	}

	public interface ItemEventListener {

		void onItemClick(View view, int position);

		void onItemLongPress(View view, int position);
	}

	public static class HeaderRowHolder extends RecyclerView.ViewHolder {

		/**
		 * This public field hides ViewHolder.itemView and is assigned the same view.
		 */
		public View itemView;
		public TextView title;
		public TextView description;
		public View headerLine;

		public HeaderRowHolder(View view) {
			super(view);
			title = view.findViewById(androidx.media.R.id.title);
			description = view.findViewById(R.id.description);
			headerLine = view.findViewById(R.id.headerLine);
			itemView = view;
		}
	}

	public static class SwitcherRowHolder extends RecyclerView.ViewHolder {

		public Switch switcher;
		public TextView title;
		public TextView description;
		public TextView hint;
		public View container;
		public View loader;

		public SwitcherRowHolder(View view) {
			super(view);
			container = view;
			loader = view.findViewById(R.id.switcherLoader);
			title = view.findViewById(androidx.media.R.id.title);
			description = view.findViewById(R.id.description);
			// The enabledText view is held as hint; onBindViewHolder shows the on/off label there.
			hint = view.findViewById(R.id.enabledText);
			switcher = view.findViewById(R.id.switcher);
		}
	}

	public static class AvatarRowHolder extends RecyclerView.ViewHolder {

		public CircleImageView avatar;
		public ProgressBar loader;
		public ImageView placeholder;

		public AvatarRowHolder(View view) {
			super(view);
			placeholder = view.findViewById(R.id.vkTemp);
			avatar = view.findViewById(R.id.vkImage);
			loader = view.findViewById(R.id.vkLoader);
		}

		/**
		 * The loader is always hidden; the placeholder turns INVISIBLE rather than GONE when the
		 * avatar shows.
		 */
		public final void setAvatarVisible(boolean isVisible) {
			avatar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			loader.setVisibility(View.GONE);
			placeholder.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
