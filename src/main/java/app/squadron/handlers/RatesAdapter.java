/*
 * List adapter for rate plans. Each row shows a ContactEntry's value as the name, its label as the
 * description and its kind as a price in rubles, and its look and buttons follow the entry's
 * selected flag. Subscribe posts a BusEvent with code 901 to the default EventBus, while
 * unsubscribe opens the payment screen with a type chosen by row position.
 */
package app.squadron.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.squadron.util.AppUtils;
import app.squadron.api.BusEvent;
import app.squadron.isuzu.R;
import app.squadron.ui.ScreenPayment;

import java.util.ArrayList;

public class RatesAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<ContactEntry> rates;

    public RatesAdapter(Context context, ArrayList<ContactEntry> rates) {
        this.context = context;
        this.rates = rates;
    }

    @Override
    public int getCount() {
        return rates.size();
    }

    @Override
    public Object getItem(int position) {
        return rates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only a new one is inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_rates, parent, false);
        }
        ContactEntry entry = rates.get(position);
        // The title view is found by an id from the androidx.media resources, so the row layout
        // must use that id.
        TextView name = convertView.findViewById(androidx.media.R.id.title);
        name.setText(entry.value);
        TextView description = convertView.findViewById(R.id.description);
        description.setText(entry.label);
        TextView price = convertView.findViewById(R.id.price);
        // Appends the ruble sign: a kind of 1200 shows as "1200 ₽".
        price.setText(entry.kind + " \u20BD");
        TextView year = convertView.findViewById(R.id.perYear);
        TextView currentMode = convertView.findViewById(R.id.currentMode);
        CardView rateCard = convertView.findViewById(R.id.rateCard);
        final Button subscribe = convertView.findViewById(R.id.subscribeButton);
        final Button unsubscribe = convertView.findViewById(R.id.unsubscribeButton);
        // Listeners are set on every bind, replacing those of the row's earlier use, so each click
        // acts on the current position.
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusEvent ev = new BusEvent(901);
                org.greenrobot.eventbus.EventBus.getDefault().post(ev);
            }
        });
        unsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ScreenPayment.class);
                // Even positions pass type 2 and odd ones type 1: position 0 gives 2, and position
                // 3 gives 1.
                if (position % 2 == 0) {
                    i.putExtra("type", 2);
                } else {
                    i.putExtra("type", 1);
                }
                context.startActivity(i);
            }
        });
        // Both branches set every view they style, so a recycled row keeps nothing from its
        // earlier use. A selected row gets the success background, shows only unsubscribe and the
        // current-mode label, and uses the pressed text color throughout.
        if (entry.selected) {
            rateCard.setCardBackgroundColor(AppUtils.getThemeValue(context, R.attr.statSuccess));
            subscribe.setVisibility(View.GONE);
            unsubscribe.setVisibility(View.VISIBLE);
            int col = AppUtils.getThemeValue(context, R.attr.sub_button_textcolor_pressed);
            description.setTextColor(col);
            name.setTextColor(col);
            price.setTextColor(col);
            year.setTextColor(col);
            currentMode.setVisibility(View.VISIBLE);
        } else {
            // An unselected row shows only subscribe, uses the normal text color, and draws the
            // per-year label in the disabled color.
            rateCard.setCardBackgroundColor(AppUtils.getThemeValue(context, R.attr.card_view_back));
            subscribe.setVisibility(View.VISIBLE);
            unsubscribe.setVisibility(View.GONE);
            int col = AppUtils.getThemeValue(context, android.R.attr.textColor);
            description.setTextColor(col);
            name.setTextColor(col);
            price.setTextColor(col);
            col = AppUtils.getThemeValue(context, R.attr.disabled_color_text);
            year.setTextColor(col);
            currentMode.setVisibility(View.GONE);
        }
        return convertView;
    }
}
