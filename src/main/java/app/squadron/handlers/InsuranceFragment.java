/*
 * Loads, edits and saves one vehicle's CASCO insurance record as rows in a RecyclerView. loadData
 * requests the record for App.vehicleId, and onResponse passes the JSON to parseResponse, which
 * rebuilds items as number, start date, end date and a notice row before the adapter redraws.
 * Tapping a date row opens TimeDatePickerFragment, and its result comes back in onDateSet; other
 * editable rows open a text dialog. EventBus events, received only between onResume and onPause,
 * start either a save that posts the three values or a reload. showNoData adds and removes a
 * placeholder.
 */
package app.squadron.handlers;

import app.squadron.api.ApiService;
import app.squadron.api.BusEvent;
import app.squadron.api.ApiClient;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.squadron.App;
import app.squadron.isuzu.R;
import app.squadron.ui.NoDataBlock;
import app.squadron.ui.ScreenInsurance;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own row listener, its Retrofit callback for both the load and the save calls, its
 * refresh listener and its date listener. This is why one onResponse handles both kinds of
 * request.
 */
public class InsuranceFragment extends Fragment implements TouchProfileAdapter.ItemEventListener, Callback<String>, SwipeRefreshLayout.OnRefreshListener, DatePickerDialog.OnDateSetListener {
    public SwipeRefreshLayout refreshLayout;

    /**
     * Shared with the adapter. The list is changed in place and the adapter is then notified; it
     * is never reassigned, so the adapter always sees the same rows.
     */
    public ArrayList<InsuranceItem> items = new ArrayList<>();
    public TouchProfileAdapter adapter;

    /**
     * Non-null exactly while the placeholder is attached to swipeFrameLayout, which lets
     * showNoData add it once and remove it once.
     */
    public NoDataBlock noDataView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the activity_notification layout, which must contain swipeRefreshLayout,
        // recycleView and swipeFrameLayout for the lookups in this class.
        return inflater.inflate(R.layout.activity_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        // The adapter is registered both as the list's adapter and as its item touch listener, and
        // it receives this fragment as its ItemEventListener.
        adapter = new TouchProfileAdapter(view.getContext(), recyclerView, items, this);
        recyclerView.addOnItemTouchListener(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));

        // Forced, so the first request goes out even if the refresh indicator already shows.
        loadData(true);
    }

    @Override
    public void onItemClick(View view, int position) {
        InsuranceItem item = items.get(position);

        // Matches both date rows built in parseResponse, whose names contain "Дата". Any other row
        // falls through to the text dialog.
        if (item.name.contains("Дата")) {
            // Only one row can wait for a date at a time. Every state is reset to 0 before the
            // tapped row gets 3, and onDateSet writes into the first row it finds with 3.
            for (int i=0; i<items.size(); i++) items.get(i).state = 0;
            // Помечаем элемент, для которого открыт выбор даты
            item.state = 3;
            adapter.notifyDataSetChanged();

            String initialData = item.title;
            ScreenInsurance activity = (ScreenInsurance)getActivity();
            if (null != activity) {
                // The full pattern parses the row title back into a Date, and the three
                // single-field formatters extract day, month and year as numbers for the picker.
                // The month is stored minus one because the picker counts months from 0; for
                // example, "03" becomes 2.
                final SimpleDateFormat sdfd = new SimpleDateFormat("dd MMMM yyyy");
                sdfd.setTimeZone(TimeZone.getDefault());
                final SimpleDateFormat sdfdd = new SimpleDateFormat("dd");
                sdfdd.setTimeZone(TimeZone.getDefault());
                final SimpleDateFormat sdfm = new SimpleDateFormat("MM");
                sdfm.setTimeZone(TimeZone.getDefault());
                final SimpleDateFormat sdfy = new SimpleDateFormat("yyyy");
                sdfy.setTimeZone(TimeZone.getDefault());

                TimeDatePickerFragment newFragment = new TimeDatePickerFragment();
                Bundle bundle = new Bundle();
                try {
                    Date date;
                    // A null title, or the placeholder "Не задана" set by parseResponse, makes the
                    // picker start on the current date.
                    if (null != initialData && !initialData.equals("Не задана")) {
                        date = sdfd.parse(initialData);
                    } else {
                        date = new Date();
                    }
                    bundle.putInt("day", Integer.parseInt(sdfdd.format(date)));
                    bundle.putInt("month", Integer.parseInt(sdfm.format(date))-1);
                    bundle.putInt("year", Integer.parseInt(sdfy.format(date)));
                    newFragment.setArguments(bundle);
                    // The picker gets this fragment as its target with request code 1234.
                    // onDateSet in this class does not check any request code.
                    newFragment.setTargetFragment(InsuranceFragment.this,1234);
                    newFragment.show(activity.getSupportFragmentManager(), "timePicker");

                } catch (Exception e) {
                    // If the title no longer matches the pattern, parse throws and no picker is
                    // shown, but the row keeps its mark of 3.
                    e.printStackTrace();
                }
            }
            // Date rows stop here. Of the remaining rows, only those whose type is not 2 get the
            // text dialog below, so the notice row has no editor.
            return;
        }

        // Показываем диалог редактирования значения
        if (item.type != 2) {
            Context context = getContext();
            if (null != context) {
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
                View mView = layoutInflaterAndroid.inflate(R.layout.edit_alert, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                alertDialogBuilder.setView(mView);

                // This is the same object as item; it is declared final so the dialog listener can
                // hold it.
                final InsuranceItem selectedItem = items.get(position);

                final EditText inputField = mView.findViewById(R.id.input_text);
                // The placeholder "Не задан" is not copied into the field, so the user starts from
                // an empty input. A real value is copied, and the cursor is placed at its end.
                if (null != selectedItem.title && !selectedItem.title.equals("Не задан")) {
                    inputField.setText(selectedItem.title);
                    inputField.setSelection(inputField.length());
                }
                // The dialog is not cancelable, so it closes only through OK, which hands the row
                // and the field to RenameDialogClickListener, or through Cancel.
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton("OK", new RenameDialogClickListener(this, selectedItem, inputField))
                        .setNegativeButton(getResources().getString(R.string.button_cancel),new DialogCancelListener(this));
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    @Override
    public void onItemLongPress(View view, int position) {
        DebugLog.logDebug("onLongItemClick  " + position, getClass());
    }

    /**
     * Turns the picked date into the "dd MMMM yyyy" text that onItemClick parses back, then stores
     * it in the row waiting for it.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        DebugLog.logDebug("onDateSet  " + year, getClass());
        // Builds the date text with a one-based month. For example, day 5 with picker month 2
        // becomes "5 3" followed by the year, which df then parses.
        String date = day+" "+(month+1)+" "+year;
        String pattern = "dd MMMM yyyy";

        final SimpleDateFormat df = new SimpleDateFormat("dd MM yyyy");
        df.setTimeZone(TimeZone.getDefault());
        final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Both in the local zone, as the rows show dates (formatIsoToDate).
        sdf.setTimeZone(TimeZone.getDefault());
        try {
            date = sdf.format(df.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure the method returns before touching items, so the row keeps its
            // mark of 3.
            return;
        }
        // Writes into the first row marked 3 and clears its mark. If no row is marked, the date is
        // dropped, but the list is still redrawn.
        for (int i=0; i<items.size(); i++)
            if (items.get(i).state == 3) {
                items.get(i).title = date;
                items.get(i).state = 0;
                break;
            }
        adapter.notifyDataSetChanged();
    }

    /**
     * Delivered by EventBus only while this fragment is registered, which onResume and onPause
     * limit to the visible period.
     */
    @Subscribe
    public void onEvent(BusEvent event) {
        DebugLog.logDebug(new StringBuilder().append(event.code).append("").toString(), getClass());
        switch (event.code) {
            // Reads the three edited titles by fixed position 0 to 2, matching the order in which
            // parseResponse adds them. If items holds fewer rows, get throws inside the try, the
            // method returns, and nothing is sent.
            case 901:
                View view = getView();
                if (null != view) {
                    DebugLog.logDebug("Saving data: Osago " + view, getClass());

                    final JSONObject jsonParams = new JSONObject();
                    try {
                        // The date titles are converted with AppUtils.formatLocalToGmt before
                        // sending. Any exception there also stops the save before the request is
                        // made.
                        String startDate = AppUtils.formatLocalToGmt(items.get(1).title);
                        String endDate = AppUtils.formatLocalToGmt(items.get(2).title);

                        jsonParams.put("startDate", startDate);
                        jsonParams.put("endDate", endDate);

                        jsonParams.put("number", items.get(0).title);

                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    DebugLog.logDebug("saveData " + jsonParams, getClass());

                    // Выставляем прогресс
                    refreshLayout.setRefreshing(true);
                    // Очищаем данные
                    items.clear();
                    // The rows are emptied before the save request, and the server's reply arrives
                    // in the same onResponse as a load. parseResponse then rebuilds the rows from
                    // it.
                    adapter.notifyDataSetChanged();
                    // Отправляем запись на сервер
                    ApiClient.getRetrofit(3).create(ApiService.class).createCascoInsurance(jsonParams.toString(), App.vehicleId).enqueue(InsuranceFragment.this);
                }
                break;
            // The reload is not forced, so it is skipped while the refresh indicator is already
            // showing.
            case 679:
                loadData(false);
                break;
        }
    }

    @Override
    public void onPause() {
        DebugLog.logDebug("onPause", getClass());
        showNoData(false);
        // Together with registration in onResume, this keeps events from arriving while the
        // fragment is paused.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        DebugLog.logDebug("onResume", getClass());
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        DebugLog.logDebug("onDestroy", getClass());
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Pull-to-refresh clears the rows and then forces a load. The layout is already refreshing
     * when this runs, so a load that is not forced would return at once.
     */
    @Override
    public void onRefresh() {
        // Очищаем данные
        items.clear();
        adapter.notifyDataSetChanged();
        // Загружаем данные заново
        loadData(true);
    }

    public void loadData(boolean forceLoad) {
        // A call that is not forced returns while the indicator shows a request in progress; a
        // forced call always sends the request.
        if (refreshLayout.isRefreshing() && !forceLoad) return;
        // Показываем прогресс
        refreshLayout.setRefreshing(true);

        // Запрашиваем данные КАСКО
        ApiClient.getRetrofit(3).create(ApiService.class).getCascoInsurance(App.vehicleId).enqueue(InsuranceFragment.this);
    }

    /**
     * Parses only status 200 with a body. Any other status, a body that is not a JSON object, or
     * an exception thrown from parseResponse shows the placeholder, which also clears the rows.
     */
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        DebugLog.logDebug(String.valueOf(response.code()), getClass());
        DebugLog.logDebug(response.message(), getClass());
        DebugLog.logDebug(response.raw().toString(), getClass());

        if (response.code() == 200 && response.body() != null) {
            JSONObject json;
            try {
                json = new JSONObject(response.body());
                parseResponse(json);
            } catch (Exception e) {
                showNoData(true);
                e.printStackTrace();
            }
            return;
        }

        Log.e("TEST", "ERROR!");
        showNoData(true);
    }

    public void parseResponse(JSONObject msg) {
        DebugLog.logDebug("manageJSON" + msg, getClass());

        // A missing or null "casco" means there is no record. The indicator stops and the current
        // rows are kept, and the placeholder is removed only when the list is empty.
        if (msg.isNull("casco")) {
            DebugLog.logDebug("NULL JSON", getClass());
            // Убираем прогресс
            refreshLayout.setRefreshing(false);
            if (items.size() == 0) showNoData(false);
            return;
        }

        // Очищаем данные
        items.clear();

        try {
            // Each row's title falls back to a placeholder when its field is null or absent. Dates
            // are shown through AppUtils.formatIsoToDate.
            JSONObject insurance = msg.getJSONObject("casco");

            InsuranceItem action;

            // The row order is fixed as number, start date, end date, notice, and the save in
            // onEvent reads rows 0 to 2 by this order.
            action = new InsuranceItem("Номер", 3);
            action.title = insurance.isNull("number") ? "Не задан" : insurance.getString("number");
            items.add(action);

            action = new InsuranceItem("Дата начала", 3);
            action.title = insurance.isNull("startDate") ? "Не задана" : AppUtils.formatIsoToDate(insurance.getString("startDate"));
            items.add(action);

            action = new InsuranceItem("Дата окончания", 3);
            action.title = insurance.isNull("endDate") ? "Не задана" : AppUtils.formatIsoToDate(insurance.getString("endDate"));
            items.add(action);

            // The notice row has type 2 and a fixed title, so onItemClick opens no editor for it.
            action = new InsuranceItem("Уведомление", 2);
            action.title = "Текст уведомления";
            items.add(action);

        } catch (Exception e) {
            // If a field has the wrong type, the rows added so far stay, and the method still
            // redraws, stops the indicator and removes the placeholder.
            e.printStackTrace();
        }

        adapter.notifyDataSetChanged();

        // Убираем прогресс
        refreshLayout.setRefreshing(false);

        // Убираем заглушку
        showNoData(false);
    }

    /**
     * Network or conversion failures show the placeholder, which also clears the rows.
     */
    @Override
    public void onFailure(Call<String> call, Throwable throwable) {
        DebugLog.logDebug("onFailure", getClass());
        showNoData(true);
        throwable.printStackTrace();
    }

    /**
     * Does nothing once the view is gone, so callbacks that arrive later change no UI. Otherwise
     * it always stops the indicator: true clears the rows and attaches the placeholder, and false
     * detaches it.
     */
    public final void showNoData(boolean isShown) {
        View view = getView();
        if (view == null) return;

        // Убираем прогресс
        refreshLayout.setRefreshing(false);

        FrameLayout frameLayout = view.findViewById(R.id.swipeFrameLayout);

        if (isShown) {
            // Очищаем данные
            items.clear();
            adapter.notifyDataSetChanged();
            // The null check keeps repeated failures from stacking several placeholders in the
            // frame.
            if(noDataView == null){
                noDataView = new NoDataBlock(view.getContext(), true);
                noDataView.setHeaderText(view.getResources().getString(R.string.no_data));
                frameLayout.addView(noDataView);
            }
        } else {
            if(noDataView != null){
                Log.i("TEST", "removeView noDataView");
                frameLayout.removeView(noDataView);
                noDataView = null;
            }
        }
    }
}
