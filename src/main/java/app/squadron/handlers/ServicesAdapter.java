/*
 * List adapter that shows each TitleBodyItem of the services list as one row, with the title in
 * the description view and the body in the price view. Item ids are simply row positions.
 */
package app.squadron.handlers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.squadron.isuzu.R;

import java.util.ArrayList;

public class ServicesAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<TitleBodyItem> services;

    public ServicesAdapter(Context context, ArrayList<TitleBodyItem> services) {
        this.context = context;
        this.services = services;
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only a new one is inflated from list_item_services.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_services, parent, false);
        }
        // Both texts are set on every bind, so a reused row shows only the current item.
        TitleBodyItem item = services.get(position);
        TextView sectionHeader = convertView.findViewById(R.id.description);
        sectionHeader.setText(item.title);
        TextView headerPrice = convertView.findViewById(R.id.price);
        headerPrice.setText(item.body);
        return convertView;
    }
}
