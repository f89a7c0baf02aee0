/*
 * Fragment that fills a ListView from a string list it owns. Every refresh sends one request with
 * the fragment as the callback, and each successful answer replaces the whole list. The swipe
 * indicator is turned on when a request starts and turned off in both callbacks, whatever the
 * result.
 */
package app.squadron.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.squadron.Network.response.SubscriptionsHistoryTransaction;
import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.squadron.isuzu.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Payment history tab of ScreenSubscribe: the user's transactions (GET
 * /api/Transaction/transactions), each shown by its type and completion time. Pull-to-refresh
 * loads them again.
 */
public class PaymentHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Callback<String> {
    /**
     * Backing list of the ArrayAdapter. It is only changed in place, so the adapter always sees
     * it; each entry holds two lines of text.
     */
    public final List<String> transactions = new ArrayList<>();
    public SwipeRefreshLayout refreshLayout;
    public ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rates_list, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, transactions);
        ((ListView) view.findViewById(R.id.itemsList)).setAdapter(adapter);
        // The first load runs as soon as the view exists, through the same path as a pull.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // This is needed on the first load, where no swipe has started the spinner.
        refreshLayout.setRefreshing(true);
        ApiClient.getRetrofit(0).create(ApiService.class).getTransactions().enqueue(this);
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        refreshLayout.setRefreshing(false);
        // Any status other than 200, or a missing body, keeps the old list; the spinner is already
        // off at this point.
        if (response.code() != 200 || response.body() == null) {
            return;
        }
        try {
            SubscriptionsHistoryTransaction[] loaded =
                    new Gson().fromJson(response.body(), SubscriptionsHistoryTransaction[].class);
            transactions.clear();
            for (SubscriptionsHistoryTransaction transaction : loaded) {
                // Each row is the type and completion time on two lines: type "A" and time "T"
                // give "A\nT".
                transactions.add(transaction.getType() + "\n" + transaction.getCompletedAt());
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A network failure only logs the error and stops the spinner; the list shown is kept.
        t.printStackTrace();
        refreshLayout.setRefreshing(false);
    }
}
