/*
 * Shows a notification list made of two fixed entries. The view is inflated and the adapter
 * attached to the items list, then the list is refilled and the adapter is notified. A tap looks
 * up the tapped item and the host ScreenDealerSingle, and resuming calls the refresh hook. The
 * lifecycle overrides also log through DebugLog.
 */
package app.squadron.handlers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.squadron.util.DebugLog;
import app.squadron.isuzu.R;
import app.squadron.ui.ScreenDealerSingle;

import java.util.ArrayList;

/**
 * Notification list screen; its items are built locally rather than loaded from elsewhere.
 */
public class DealerNewsFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onViewCreated, so it is null until the first view exists.
     */
    public NewsListAdapter adapter;
    public ArrayList<NotificationItem> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates fragment_notifications without attaching it to container; the list itself is
        // set up in onViewCreated, once the view exists.
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter wraps the same list instance, so later edits to items appear after
        // notifyDataSetChanged.
        adapter = new NewsListAdapter(view.getContext(), items);
        // The cast expects historyList in fragment_notifications to be a ListView.
        ListView listView = (ListView) view.findViewById(R.id.historyList);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        // Both entries are added on every onViewCreated, and items lives with the fragment, so the
        // list is cleared first to keep a recreated view from showing them twice.
        items.clear();
        NotificationItem item = new NotificationItem("Больше выгоды с Trade-In и гос.программами Первый и Семейный автомобиль", "18:03, 11 фев 2019");
        items.add(item);
        item = new NotificationItem("Мы зафиксировали тариф по КАСКО до 30 сентября 2019 года!", "18:03, 11 фев 2019");
        items.add(item);
        // Needed because the items were added after the adapter was attached.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        // Logs with this fragment's runtime class, so a subclass logs under its own name.
        DebugLog.logDebug("onDestroy", getClass());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // onPause and onResume log in the same way, which leaves a trace of visibility changes.
        DebugLog.logDebug("onPause", getClass());
        super.onPause();
    }

    @Override
    public void onResume() {
        DebugLog.logDebug("onResume", getClass());
        // Called before super.onResume; the refresh body is empty, so this currently has no
        // effect.
        onRefresh();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Logs under the TEST tag; id is the id the adapter gives for the tapped row.
        Log.i("TEST", "You clicked Item: " + id + " at position:" + position);

        // Position indexes items directly; this holds while the list has no header rows.
        NotificationItem item = items.get(position);
        // The cast throws ClassCastException if this fragment is hosted by another activity type.
        final ScreenDealerSingle activity = (ScreenDealerSingle) getActivity();

    }


    @Override
    public void onRefresh() {

    }
}
