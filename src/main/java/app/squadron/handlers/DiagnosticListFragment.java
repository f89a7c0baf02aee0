/*
 * Shows a DiagnosticData object, passed in the arguments under "data", as a ListView. Once the
 * view exists, each row of the parallel lists becomes an ItemInfo, and DiagnosticsAdapter renders
 * them; clicks are only logged.
 */
package app.squadron.handlers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.squadron.isuzu.R;

import java.util.ArrayList;

public class DiagnosticListFragment extends Fragment implements AdapterView.OnItemClickListener {

    public DiagnosticsAdapter adapter;
    public ArrayList<ItemInfo> items =  new ArrayList<>();
    public DiagnosticData data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diagnostic_list, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("TEST", getArguments() + " ");
        // Needs arguments that hold a DiagnosticData under "data"; if the cast yields null,
        // data.size() in the loop below throws.
        data = (DiagnosticData)getArguments().getSerializable("data");
        super.onViewCreated(view, savedInstanceState);
        // Clearing first keeps rows from doubling when the same fragment instance gets its view
        // created again.
        items.clear();
        for (int i =0; i < data.size(); i++) {
            items.add(new ItemInfo(data.names.get(i), data.values.get(i), data.flags.get(i), data.descriptions.get(i)));
        }
        adapter = new DiagnosticsAdapter(getActivity(), items);
        ListView mListView = (ListView)getView().findViewById(R.id.diagnosticList);
        // The footer is an empty view added with isSelectable false, so it adds no clickable row
        // after the last item; it is added before setAdapter.
        mListView.addFooterView(new View(view.getContext()), null, false);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("TEST", "You clicked Item: " + id + " at position:" + position);
    }

}
