/*
 * Lists subscription rates and opens the payment screen. onViewCreated wires the list, adapter and
 * refresh layout, empties rates and sends the subscriptions request with this fragment as the
 * Retrofit callback. A 200 response with a body and no /pay in the response text then adds the
 * fixed rates through loadRates. The fragment listens on the default EventBus only while resumed,
 * and a tap on any row or an event with code 901 starts ScreenPayment.
 */
package app.squadron.handlers;

import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.squadron.api.BusEvent;

import android.content.Intent;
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
import app.squadron.ui.ScreenPayment;

import java.util.ArrayList;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subscription rate list; a successful server load triggers display of a fixed set of rates.
 */
public class TariffsListFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, Callback<String> {

    /**
     * The adapter holds this same list, so the list is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    public ArrayList<ContactEntry> rates = new ArrayList<>();
    public SwipeRefreshLayout refreshLayout;
    public RatesAdapter adapter;



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row opens the same payment screen; the position and id are not passed on.
        startActivity(new Intent(getContext(), ScreenPayment.class));
    }

    /**
     * Pull-to-refresh does nothing here, and the spinner is never set back to false in this class.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A failed call is only logged, and the list keeps the empty state that onViewCreated gave
        // it.
        DebugLog.logDebug(new StringBuilder("onFailure").toString(), getClass());
        t.printStackTrace();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        DebugLog.logDebug(String.valueOf(response.code()), getClass());
        DebugLog.logDebug(response.message(), getClass());
        DebugLog.logDebug(response.raw().toString(), getClass());
        // Only an exact 200 counts as success; any other code, including other 2xx codes, takes
        // the error branch below.
        if (response.code() == 200) {
            if (response.body() != null) {
                // Responses whose request URL contains "/pay" are ignored here.
                if (response.raw().toString().contains("/pay")) {
                    return;
                }
                DebugLog.logDebug(response.body(), getClass());
                try {
                    // A body that is not a JSON array throws here and is caught below, so
                    // loadRates is skipped and no rates are added.
                    JSONArray jsonArray = new JSONArray(response.body());
                    DebugLog.logDebug(new StringBuilder().append(jsonArray).toString(), getClass());
                    // The parsed array is only logged; the displayed rates always come from
                    // loadRates.
                    this.loadRates();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A 200 with a null body is logged the same way as a non-200 code below; neither
                // case changes the list.
                Log.e("TEST", "ERROR!");
            }
        } else {
            Log.e("TEST", "ERROR!");
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle param2) {
        return layoutInflater.inflate(R.layout.fragment_rates_list, parent, false);
    }

    @Override
    public void onDestroy() {
        DebugLog.logDebug(new StringBuilder("onDestroy").toString(), getClass());
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(BusEvent busEvent) {
        DebugLog.logDebug(new StringBuilder().append(busEvent.code).toString(), getClass());
        // Event code 901 opens the payment screen.
        if (busEvent.code == 901) {
            startActivity(new Intent(getContext(), ScreenPayment.class));
        }
    }

    @Override
    public void onPause() {
        DebugLog.logDebug(new StringBuilder("onPause").toString(), getClass());
        // Unregisters on pause so events are not delivered while the fragment is in the
        // background.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        DebugLog.logDebug(new StringBuilder("onResume").toString(), getClass());
        // Checks registration first so resuming twice does not register twice.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this))
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle paramBundle) {
        super.onViewCreated(view, paramBundle);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // The adapter is built over the same rates list, so loadRates can fill it later without
        // handing over a new list.
        RatesAdapter ratesAdapter = new RatesAdapter(view.getContext(), this.rates);
        adapter = ratesAdapter;
        ListView listView = (ListView) view.findViewById(R.id.itemsList);
        listView.setOnItemClickListener(this);
        listView.setAdapter(this.adapter);
        this.refreshLayout.isRefreshing();
        // rates is a fragment field and outlives the view, so clearing it here keeps a recreated
        // view from showing the last load's rows next to the new ones.
        this.rates.clear();
        this.adapter.notifyDataSetChanged();
        // Each view creation sends one request. On Android, Retrofit delivers onResponse or
        // onFailure on the main thread, where the adapter may be touched.
        ApiService service = ApiClient.getRetrofit(0).create(ApiService.class);
        Call<String> call = service.getSubscriptions();
        call.enqueue(this);
    }

    /**
     * Adds three fixed rates with the first preselected; each call appends, so repeated loads
     * duplicate entries.
     */
    public void loadRates() {
        ContactEntry contactEntry;
        contactEntry = new ContactEntry("Базовые функции 1 год",
                "Удаленное управление автомобилем \nУдаленная диагностика\nТрекинг и геозоны\nКонтроль ГСМ \n", 4200);
        // Only the first entry, the one-year option, is marked selected.
        contactEntry.selected = true;
        rates.add(contactEntry);
        contactEntry = new ContactEntry("Базовые функции 2 года",
                "Удаленное управление автомобилем \nУдаленная диагностика\nТрекинг и геозоны\nКонтроль ГСМ \n", 4000);
        rates.add(contactEntry);
        contactEntry = new ContactEntry("Базовые функции 3 года",
                "Удаленное управление автомобилем \nУдаленная диагностика\nТрекинг и геозоны\nКонтроль ГСМ \n", 3800);
        rates.add(contactEntry);

        // One notify after all three adds, so the list redraws once with the full set.
        this.adapter.notifyDataSetChanged();
    }
}
