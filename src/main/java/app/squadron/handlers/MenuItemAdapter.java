/*
 * ArrayAdapter over NamedIcon items. The base class builds and recycles the single-line row; this
 * override only sets the title and places the icon on the left.
 */
package app.squadron.handlers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of ScreenMore's menu: each item's title with its icon in front.
 */
public final class MenuItemAdapter extends ArrayAdapter<NamedIcon> {

    public MenuItemAdapter(Context context, List<NamedIcon> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        NamedIcon item = getItem(position);
        row.setText(item.title);
        // The icon is drawn at its own size. It is set on every bind, so a recycled row never
        // keeps the previous item's icon.
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        return row;
    }
}
