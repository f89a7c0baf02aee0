/*
 * Inflates a placeholder view with a header and a refresh button, which is wired to
 * NoDataClickListener or hidden, and hides the map icon. It registers on EventBus while attached,
 * with a CommandEvent handler whose body is empty.
 */
package app.squadron.ui;

import app.squadron.handlers.NoDataClickListener;
import app.squadron.api.CommandEvent;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.squadron.isuzu.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NoDataBlock extends FrameLayout implements View.OnAttachStateChangeListener {

    public NoDataBlock(Context context, boolean showRefreshSwitch) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true puts the inflated children directly into this FrameLayout.
        inflater.inflate(R.layout.view_no_data, this, true);
        Button refreshButton = (Button) findViewById(R.id.refreshButton);
        if (showRefreshSwitch) {
            refreshButton.setOnClickListener(new NoDataClickListener(this));
        }
        else {
            refreshButton.setVisibility(GONE);
        }
        findViewById(R.id.iconMap).setVisibility(GONE);
        addOnAttachStateChangeListener(this);
    }

    public void setHeaderText(String text) {
        TextView header = (TextView) findViewById(R.id.header);
        header.setText(text);
    }

    @Subscribe
    public void onEvent(CommandEvent event) {

    }

    @Override
    public void onViewAttachedToWindow(View view) {
        Log.i("TEST", "onViewAttachedToWindow");
        // Checked first because EventBus throws on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Log.i("TEST", "onViewDetachedFromWindow");
        EventBus.getDefault().unregister(this);
    }
}
