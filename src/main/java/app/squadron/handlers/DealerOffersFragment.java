/*
 * Shows four fixed title and body entries through a ServicesAdapter on the fragment_notifications
 * layout. onCreateView only inflates the layout. onViewCreated attaches the adapter to the items
 * list, refills the list and notifies the adapter. A tap looks up the item and the host activity,
 * and resuming runs the refresh hook before the fragment's own resume.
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
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.squadron.util.DebugLog;
import app.squadron.isuzu.R;
import app.squadron.ui.ScreenDealerSingle;

import java.util.ArrayList;

/**
 * Lists title/body items and reacts to taps on them and to swipe-to-refresh.
 */
public class DealerOffersFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    public ArrayList<TitleBodyItem> items = new ArrayList<>();
    /**
     * Null until onViewCreated, and replaced by a new adapter each time the view is created.
     */
    public ServicesAdapter adapter;

    /**
     * The public no-argument constructor lets the system recreate the fragment, for example after
     * the process is restarted.
     */
    public DealerOffersFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter wraps this same items list, so adding to it and then calling
        // notifyDataSetChanged is enough to update the view.
        adapter = new ServicesAdapter(view.getContext(), this.items);
        // The layout's historyList must be a ListView for this cast to succeed.
        ListView listView = (ListView) view.findViewById(R.id.historyList);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // The entries are fixed literals added on every view creation; they are cleared first, so
        // recreating the view does not add them again.
        items.clear();
        // Entries one and three share a title, as do entries two and four, each with its own body
        // text.
        items.add(new TitleBodyItem("Больше выгоды с Trade-In и гос.программами Первый и Семейный автомобиль", "199 $"));
        items.add(new TitleBodyItem("Мы зафиксировали тариф по КАСКО до 30 сентября 2019 года!", "5000 $"));
        items.add(new TitleBodyItem("Больше выгоды с Trade-In и гос.программами Первый и Семейный автомобиль", "5000 $"));
        items.add(new TitleBodyItem("Мы зафиксировали тариф по КАСКО до 30 сентября 2019 года!", "5000 $"));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Logs the row id and position; with an array adapter they are usually equal.
        Log.i("TEST", "You clicked Item: " + id + " at position:" + position);
        TitleBodyItem item = items.get(position);
        // Throws ClassCastException when the host activity is not a ScreenDealerSingle.
        ScreenDealerSingle screenDealerSingle = (ScreenDealerSingle) getActivity();
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Only inflates the layout; list setup waits for onViewCreated, when the views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Lifecycle logs use the runtime class, so a subclass logs under its own name.
        DebugLog.logDebug("onDestroy", getClass());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        DebugLog.logDebug("onPause", getClass());
        super.onPause();
    }

    @Override
    public void onResume() {
        DebugLog.logDebug("onResume", getClass());
        // The refresh runs before super.onResume, so anything it does happens before the fragment
        // is fully resumed.
        onRefresh();
        super.onResume();
    }
}
