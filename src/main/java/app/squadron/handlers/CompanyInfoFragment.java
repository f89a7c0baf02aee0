/*
 * Fragment that shows a fixed list of two label/text entries through AboutListAdapter, reusing the
 * notifications layout and its historyList list view. onViewCreated creates the adapter over the
 * fragment's items list, fills that list and then notifies the adapter. onResume calls onRefresh,
 * whose body is empty, so resuming only logs. The lifecycle callbacks log through DebugLog, and
 * item taps log their id and position.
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

public class CompanyInfoFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    public AboutListAdapter adapter;
    /**
     * Handed to the adapter in onViewCreated; entries are added after that, and
     * notifyDataSetChanged is called afterwards.
     */
    public ArrayList<KeyValue> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is built each time the view is created, so it always wraps the current
        // items list.
        adapter = new AboutListAdapter(view.getContext(), items);
        ListView listView = (ListView) view.findViewById(R.id.historyList);
        // Taps on rows are routed to onItemClick on this fragment.
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        // Both entries are added on every onViewCreated, and items lives with the fragment, so the
        // list is cleared first to keep a recreated view from showing them twice.
        items.clear();
        KeyValue item = new KeyValue("Режим работы", "ПН-ПТ : 7:00 – 19:00\nСБ-ВС : 9:00 – 16:00");
        items.add(item);
        item = new KeyValue("О компании", "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.");
        items.add(item);
        // Needed because the entries are added after setAdapter; without it the list view would
        // not pick them up.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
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
        // onRefresh runs before super.onResume and changes nothing, since its body is empty.
        onRefresh();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Logs under the tag "TEST" with the row id and position.
        Log.i("TEST", "You clicked Item: " + id + " at position:" + position);

        KeyValue item = items.get(position);
        final ScreenDealerSingle activity = (ScreenDealerSingle) getActivity();

    }


    @Override
    public void onRefresh() {

    }
}
