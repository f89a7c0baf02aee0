/*
 * Fragment that sets up a DealerAdapter list in onViewCreated, starts one dealers request on an IO
 * thread, and hands the result to ListLoadedConsumer on the main thread. The request's Disposable
 * is kept so onDestroyView can cancel it, which keeps an answer from reaching a view that is gone.
 * The fragment itself acts as the adapter's DealerListener.
 */
package app.squadron.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.squadron.isuzu.R;
import app.squadron.ui.NoDataBlock;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * List of stations, loaded from the dealers list; an empty answer shows the no-data block.
 */
public class FuelStationsFragment extends Fragment implements DealerAdapter.DealerListener {

    public DealerAdapter dealersAdapter;
    public NoDataBlock noDataBlock = null;
    public Disposable request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is made for every new view, so nothing from an earlier view's list is
        // carried over.
        dealersAdapter = new DealerAdapter(view.getContext(), this);
        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(dealersAdapter);

        // Errors are only printed, so a failed load leaves the list empty with no message.
        request = ApiClient.getRetrofit(0, true, true).create(ApiService.class).getDealers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ListLoadedConsumer(this), Throwable::printStackTrace);
    }

    @Override
    public void onDestroyView() {
        // request is set in onViewCreated, which runs for any view this fragment created, so it is
        // non-null by the time the view is destroyed.
        request.dispose();
        super.onDestroyView();
    }
}
