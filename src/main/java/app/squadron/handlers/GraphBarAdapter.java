/*
 * RecyclerView adapter that draws a row of vertical bars, one per NamedValue, each with its label;
 * it also serves as the list's item touch listener. Each bar's height is worked out at bind time
 * from baseHeight, heightScale and the ratio of the item's amount to maxValue. A GestureDetector
 * built in the constructor sees only the touches that onInterceptTouchEvent passes to it while a
 * listener is set. A long press over a bar logs that bar's adapter position.
 */
package app.squadron.handlers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.squadron.isuzu.R;

import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

public class GraphBarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerView.OnItemTouchListener {
    public Context context;
    /**
     * Held by reference, not copied, and getItemCount reads its current size, so changes to this
     * list show only after a RecyclerView notify call.
     */
    public ArrayList<NamedValue> bars;
    public GestureDetector gestureDetector;
    public GraphBarListener listener;
    public float heightScale = 1.0f;       // scale applied to the base bar height
    public float maxValue = 100.0f;       // value that fills the whole bar
    public int baseHeight = 60;           // bar height in dp for size 1f

    /**
     * Declares no methods. Only whether the listener is non-null matters: a null listener turns
     * off touch interception and long-press logging.
     */
    public interface GraphBarListener {}

    public GraphBarAdapter(Context context, final RecyclerView recyclerView, ArrayList<NamedValue> list, GraphBarListener listener) {
        this.bars = list;
        this.context = context;
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // Returning true makes the detector report a completed tap, which lets
                // onInterceptTouchEvent claim that event.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && GraphBarAdapter.this.listener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    DebugLog.logDebug("onLongItemClick  " + position, GraphBarAdapter.this.listener.getClass());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bars.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DebugLog.logDebug("onCreateViewHolder: " + viewType, GraphBarAdapter.class);

        View v = LayoutInflater.from(context).inflate(R.layout.list_item_ds_graph, parent, false);
        GraphBarViewHolder holder = new GraphBarViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        float basePx = 3.0f;
        NamedValue b = bars.get(position);
        AppUtils.dpToPx(context, basePx);
        GraphBarViewHolder barHolder = (GraphBarViewHolder) holder;
        LinearLayout bgColorBlock = (LinearLayout) holder.itemView.findViewById(R.id.statsColorBlock);

        // Full bar height in pixels: baseHeight in dp, scaled by heightScale and rounded
        // half-down, so 112.5 becomes 112. With the defaults of 60 dp and 1.0, on a screen where
        // dpToPx gives 120, the full height is 120.
        int oldHeight = AppUtils.dpToPx(context, baseHeight);
        int oldVal = barHolder.barView.getLayoutParams().height;
        BigDecimal val = new BigDecimal((double) (oldHeight * heightScale)).setScale(0, BigDecimal.ROUND_HALF_DOWN);
        // Resetting to the full height on every bind stops a recycled holder from scaling an
        // earlier bar's shorter height a second time.
        barHolder.barView.getLayoutParams().height = val.intValue();
        // Level 1 bars are 50 dp wide; bars of every other level are 80 dp.
        if (b.level==1) barHolder.barView.getLayoutParams().width = AppUtils.dpToPx(context, 50.0f);
        else barHolder.barView.getLayoutParams().width = AppUtils.dpToPx(context, 80.0f);
        barHolder.labelView.setText(b.label);
        int newVal = 0;
        // A positive amount shortens the bar to the absolute share amount/maxValue of the full
        // height. Example: a full height of 120 px, amount 25 and maxValue 100 give 120 × 0.25 =
        // 30 px. An amount above maxValue makes the bar taller than the full height.
        if (b.amount > 0) {
            barHolder.barView.setVisibility(View.VISIBLE);
            double newHeight = barHolder.barView.getLayoutParams().height;
            double maxVal = (double) maxValue;
            double bVal = (double) b.amount;
            double divided = bVal / maxVal;
            double result = newHeight * Math.abs(divided);
            newVal = (int) Math.round(result);
        } else {
            // A zero or negative amount hides the bar but keeps its full height, because INVISIBLE
            // still takes up layout space, so the row does not collapse.
            barHolder.barView.setVisibility(View.INVISIBLE);
            newVal = barHolder.barView.getLayoutParams().height;
        }
        barHolder.barView.getLayoutParams().height = newVal;
    }

    // consumes gestures detected over a bar
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // The detector only sees events that land on a bar while a listener is set. Returning
        // true, for example on a single tap over a bar, takes the gesture away from the child
        // views; the follow-up events go to onTouchEvent, which ignores them.
        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
            recyclerView.getChildAdapterPosition(child);
            Objects.requireNonNull(listener);
            return true;
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        //do nothing
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
        //do nothing
    }

    public static class GraphBarViewHolder extends RecyclerView.ViewHolder {
        public View barView;
        public TextView labelView;

        public GraphBarViewHolder(View barItemView) {
            super(barItemView);
            // Both ids must exist in list_item_ds_graph, the layout that onCreateViewHolder
            // inflates.
            barView = barItemView.findViewById(R.id.downStat);
            labelView = (TextView) barItemView.findViewById(R.id.statText);
        }
    }
}
