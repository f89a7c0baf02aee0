/*
 * RecyclerView adapter that renders a profile form from a list of InsuranceItem records. It picks
 * one of five row layouts from each item's type: section headers, an avatar header, switch rows,
 * date rows and editable text fields. Every holder implements FieldBinder, so onBindViewHolder
 * only fetches the item and calls bind. Each holder keeps the item or position it was last bound
 * to for its click and text listeners. Header clicks go to the hosting OldProfileScreen, and
 * typing writes straight into that screen's item list, so the listener passed in must be an
 * OldProfileScreen for edits to work.
 */
package app.squadron.handlers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.crypto.StringUtils;
import app.squadron.isuzu.R;
import app.squadron.ui.OldProfileScreen;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ProfileFieldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public final Context context;
	/**
	 * Read on every count, type and bind call; this adapter never adds to or removes from it.
	 */
	public final ArrayList<InsuranceItem> items;
	/**
	 * Cast to OldProfileScreen whenever text is typed into an editable field.
	 */
	public final FieldListener listener;

	public ProfileFieldAdapter(Context context, ArrayList<InsuranceItem> items, FieldListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Worked cases: type 0 gives 4 and type 2 gives 1, both switch rows; type 1 gives a header, 5
	 * the avatar and 6 a date row; any other type, say 3, falls to 5, an editable field.
	 */
	@Override
	public int getItemViewType(int position) {
		InsuranceItem item = items.get(position);
		// Maps the item type to the view type used by onCreateViewHolder
		switch(item.type) {
			case 0: return 4;
			case 1: return 2;
			case 2: return 1;
			case 5: return 3;
			case 6: return 6;
			default: return 5;
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		InsuranceItem item = items.get(position);
		((FieldBinder) holder).bind(item, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		DebugLog.logDebug("onCreateViewHolder: " + viewType, ProfileFieldAdapter.class);
		if(viewType == 2) {
			View view = LayoutInflater.from(context).inflate(R.layout.main_nots_list_header, parent, false);
			return new HeaderFieldHolder(view);
		} else if(viewType == 3) {
			View view = LayoutInflater.from(context).inflate(R.layout.profile_screen_header, parent, false);
			return new AvatarFieldHolder(view);
		} else if(viewType == 1 || viewType == 4) {
			View view = LayoutInflater.from(context).inflate(R.layout.main_nots_list_switcher, parent, false);
			return new SwitcherFieldHolder(view);
		} else if(viewType == 6) {
			View view = LayoutInflater.from(context).inflate(R.layout.profile_screen_date_field, parent, false);
			return new DateFieldHolder(view);
		} else {
			View view = LayoutInflater.from(context).inflate(R.layout.profile_screen_editable_field, parent, false);
			return new EditableFieldHolder(view);
		}
	}

	public static class HeaderFieldHolder extends RecyclerView.ViewHolder implements FieldBinder {

		public final TextView title;
		public final View headerLine;

		public HeaderFieldHolder(View view) {
			super(view);
			title = view.findViewById(androidx.media.R.id.title);
			headerLine = view.findViewById(R.id.headerLine);
		}

		@Override
		public void bind(InsuranceItem item, int position) {
			if(item.name != null) {
				title.setText(item.name);
			}
			// The row's context must be an OldProfileScreen, or the click throws
			// ClassCastException.
			itemView.setOnClickListener(v -> ((OldProfileScreen) v.getContext()).onItemClick(item));
			// Only the first row hides its divider line; other headers set it visible again, since
			// holders are recycled.
			if(position == 0)
				headerLine.setVisibility(View.GONE);
			else
				headerLine.setVisibility(View.VISIBLE);
		}
	}

	public class SwitcherFieldHolder extends RecyclerView.ViewHolder implements FieldBinder {

		public final ProfileFieldAdapter adapter = ProfileFieldAdapter.this;
		public InsuranceItem item;

		public final TextView title;
		public final TextView description;
		public final TextView enabledText;
		@SuppressLint("UseSwitchCompatOrMaterialCode")
		public Switch switcher;
		public final View container;
		public final View loader;

		public SwitcherFieldHolder(View view) {
			super(view);
			// The click listener is set once per holder and is handed the holder, whose item field
			// bind keeps current.
			view.setOnClickListener(new OldProfileClickListener(this));
			container = view;
			loader = view.findViewById(R.id.switcherLoader);
			title = view.findViewById(androidx.media.R.id.title);
			description = view.findViewById(R.id.description);
			enabledText = view.findViewById(R.id.enabledText);
			switcher = view.findViewById(R.id.switcher);
		}

		@Override
		public void bind(InsuranceItem item, int position) {
			this.item = item;
			if(item.name != null) {
				title.setText(item.name);
			}
			LinearLayout.LayoutParams itemCardLayoutParams;
			// Rows with neither title nor hint are 48 dp tall with no description. Otherwise the
			// row is 64 dp tall and shows the title, or the hint when the title is null; for
			// example, a null title with a hint set shows the hint.
			if(item.title == null && item.hint == null) {
				description.setVisibility(View.GONE);
				int defaultHeight = 48;
				itemCardLayoutParams = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, defaultHeight)));
			} else {
				String text = item.title == null ? item.hint : item.title;
				description.setText(text);
				description.setVisibility(View.VISIBLE);
				int defaultHeight = 64;
				itemCardLayoutParams = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, defaultHeight)));
			}
			container.setLayoutParams(itemCardLayoutParams);
			// Type 0 rows stay plain text: the switch, the loader and the on/off label are all
			// hidden.
			if(item.type == 0) {
				enabledText.setVisibility(View.GONE);
				switcher.setVisibility(View.GONE);
				loader.setVisibility(View.GONE);
				return;
			}
			// A non-zero state replaces the switch with the loader; INVISIBLE keeps the switch's
			// space so the row does not shift.
			if(item.state != 0) {
				switcher.setVisibility(View.INVISIBLE);
				loader.setVisibility(View.VISIBLE);
				enabledText.setVisibility(View.GONE);
			} else {
				// The checked value is reapplied on every bind because holders are recycled.
				switcher.setChecked(item.checked);
				loader.setVisibility(View.GONE);
				if(item.type == 4) {
					switcher.setVisibility(View.INVISIBLE);
					enabledText.setVisibility(View.VISIBLE);
					enabledText.setText(context.getString(item.checked ? R.string.switcher_on : R.string.switcher_off));
				} else {
					switcher.setVisibility(View.VISIBLE);
					enabledText.setVisibility(View.GONE);
				}
			}
		}
	}

	public class DateFieldHolder extends RecyclerView.ViewHolder implements FieldBinder {

		public final ProfileFieldAdapter adapter = ProfileFieldAdapter.this;
		public final TextView title;
		public final TextView date;
		public final TextView hint;
		public InsuranceItem item;

		public DateFieldHolder(View view) {
			super(view);
			view.setOnClickListener(new ProfileItemClickListener(this));
			title = view.findViewById(androidx.media.R.id.title);
			date = view.findViewById(R.id.date);
			hint = view.findViewById(R.id.hint);
		}

		@Override
		public void bind(InsuranceItem item, int position) {
			// The name fills both the title and the hint, while item.title holds the date text; a
			// null or empty date shows the hint instead.
			this.item = item;
			title.setText(item.name);
			date.setText(item.title);
			hint.setText(item.name);
			if (StringUtils.isNullOrEmpty(item.title)) {
				date.setVisibility(View.GONE);
				hint.setVisibility(View.VISIBLE);
			} else {
				hint.setVisibility(View.GONE);
				date.setVisibility(View.VISIBLE);
			}
		}
	}

	public class AvatarFieldHolder extends RecyclerView.ViewHolder implements FieldBinder {

		public final ProfileFieldAdapter adapter = ProfileFieldAdapter.this;
		public final CircleImageView avatar;
		public final ProgressBar loader;
		public final ImageView placeholder;
		public InsuranceItem item;

		public AvatarFieldHolder(View view) {
			super(view);
			view.setOnClickListener(new ProfileRowClickListener(this));
			placeholder = view.findViewById(R.id.vkTemp);
			avatar = view.findViewById(R.id.vkImage);
			loader = view.findViewById(R.id.vkLoader);
		}

		@Override
		public void bind(InsuranceItem item, int position) {
			this.item = item;
			// With no bitmap, the avatar is hidden but keeps whatever image it was last given.
			boolean hasImage = false;
			Bitmap image = item.image;
			if(image != null) {
				avatar.setImageBitmap(image);
				hasImage = true;
			}
			setAvatarVisible(hasImage);
		}

		/**
		 * The loader is always hidden here; the placeholder goes INVISIBLE rather than GONE, so it
		 * keeps its space in the layout.
		 */
		public final void setAvatarVisible(boolean isVisible) {
			avatar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			loader.setVisibility(View.GONE);
			placeholder.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
		}
	}

	public class EditableFieldHolder extends RecyclerView.ViewHolder implements FieldBinder {

		public final TextView title;
		public final EditText editText;
		/**
		 * Updated on every bind, so the text watcher writes to the row this holder currently
		 * shows.
		 */
		public int position;

		public EditableFieldHolder(View view) {
			super(view);
			title = view.findViewById(androidx.media.R.id.title);
			editText = view.findViewById(R.id.edit_text);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					// Writes the typed text back into the screen's item list
					((OldProfileScreen) ProfileFieldAdapter.this.listener).items.get(position).title =
							charSequence.toString();
				}

				@Override
				public void afterTextChanged(Editable editable) {
				}
			});
		}

		@Override
		public void bind(InsuranceItem item, int position) {
			// The position is stored before setText below, because setText fires the watcher,
			// which must already see this row's position.
			this.position = position;
			title.setText(item.name);
			editText.setHint(item.hint);
			editText.setText(item.title);
			// Selected items are shown but cannot be edited or focused.
			editText.setEnabled(!item.selected);
			editText.setFocusable(!item.selected);
		}
	}

	public interface FieldListener {
	}

	public interface FieldBinder {
		void bind(InsuranceItem item, int position);
	}
}
