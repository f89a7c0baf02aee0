/*
 * Shows one diagnostics report: a header card with author, date, a status badge and a DTC count,
 * plus one swipeable tab per group of codes. Data arrives three ways: a bundled demo asset parsed
 * with Gson in demo mode, a network request by "reportId" whose result goes to
 * DiagnosticsResponseConsumer, or a JSON "DataString" extra drawn by showReportData. When there
 * are codes, both render methods group them into DiagnosticData lists, fill a ReportPagerAdapter,
 * attach it to the ViewPager and only then call populateTabViews, which needs the tabLayout and
 * pagerAdapter fields those methods set. Each render method ends by hiding the loader and showing
 * the content.
 */
package app.squadron.ui;

import app.squadron.handlers.DiagnosticData;
import app.squadron.handlers.DiagnosticListFragment;
import app.squadron.handlers.DiagnosticErrorHandler;
import app.squadron.handlers.DiagnosticsResponseConsumer;
import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.database.AssetReader;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.crypto.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.squadron.App;
import app.squadron.Network.response.DiagnosticsDetailsResponse;
import app.squadron.Network.response.DiagnosticsDtc;
import app.squadron.Network.response.DiagnosticsEcu;
import app.squadron.isuzu.R;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;

/**
 * Registered as an item click listener, but clicks are only logged.
 */
public class DiagnosticScreen extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public LinearLayout contentLayout;
    public ProgressBar loader;
    public ApiService api;
    public static final int DEFAULT_INDEX = 0;
    public TabLayout tabLayout;
    public ReportPagerAdapter pagerAdapter;
    /**
     * Stays null until the "DataString" extra parses; showReportData reads it with no null check,
     * so it must be set first.
     */
    public JSONObject reportData = null;
    /**
     * Starts as EmptyDisposable so onDestroy can dispose unconditionally, even in demo mode or
     * when no "reportId" was passed.
     */
    public io.reactivex.rxjava3.disposables.Disposable disposable = EmptyDisposable.INSTANCE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_screen);

        api = ApiClient.getRetrofit(0, true, true)
                .create(ApiService.class);

        BlockHeader blockHeader = new BlockHeader(this);
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
        // Index 0 puts the header above every other child of parentLayout.
        parentLayout.addView(blockHeader, 0);

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        loader = (ProgressBar) findViewById(R.id.loader);

        blockHeader.setHeaderText(getResources().getString(R.string.diagnostics_report));
        blockHeader.setBackButton(false);

        // Demo mode renders synchronously from the asset and ignores the intent extras entirely.
        if (App.demoMode) {
            String demo = AssetReader.readAsset(this, getString(R.string.diagnostics_demo_asset));

            showDetailsReport(new GsonBuilder().create().fromJson(demo, DiagnosticsDetailsResponse.class));
        } else {
            Intent extras = this.getIntent();
            // The two extras are checked independently, so an intent carrying both starts a
            // request and also renders the local JSON.
            if (extras.hasExtra("reportId")) {
                String reportId = extras.getStringExtra("reportId");

                // The request runs on the IO scheduler and its result is observed on the Android
                // main thread, where views may be changed; the subscription is kept so onDestroy
                // can cancel it.
                disposable = api.getDiagnosticsDetails(reportId, getString(R.string.locale))
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new DiagnosticsResponseConsumer(DiagnosticScreen.this), new DiagnosticErrorHandler(DiagnosticScreen.this));
            }

            if (extras.hasExtra("DataString")) {
                Log.i("TEST", "extras != null");

                // A malformed DataString is printed and skipped, so showReportData never runs and
                // the loader keeps whatever visibility the layout gave it.
                try {
                    reportData = new JSONObject(extras.getStringExtra("DataString"));

                    showReportData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("TEST", "no DataString");
            }
        }
    }

    /**
     * Keeps four parallel lists indexed by tab position; addTab appends to all of them together,
     * so index i in each list describes the same tab. The pager reads fragments and titles, and
     * populateTabViews reads titles and counts.
     */
    public class ReportPagerAdapter extends FragmentStatePagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();
        public final List<Integer> counts = new ArrayList<>();
        public final List<DiagnosticData> dtcGroups = new ArrayList<>();

        /**
         * Used by populateTabViews as the context for inflating each tab's custom view.
         */
        public Context context;

        public ReportPagerAdapter(FragmentManager fm, Context context) {

            super(fm);
            this.context = context;
        }

        public void addTab(Fragment fragment, String title, int count, DiagnosticData data) {
            fragments.add(fragment);
            titles.add(title);
            counts.add(count);
            dtcGroups.add(data);
        }

        @Override
        public int getCount() {
            // One page per addTab call.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Runs after viewPager.setAdapter, by which point setupWithViewPager has made one tab per
     * page, so tab i is matched to titles[i] and counts[i]. For a tab added as ("Powertrain", 3),
     * the custom view shows "Powertrain" and "3".
     */
    public void populateTabViews() {

        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);

            View view = LayoutInflater.from(pagerAdapter.context).inflate(R.layout.tab_layout, null);
            TextView headerText = view.findViewById(R.id.headerText);
            TextView headerNumber = view.findViewById(R.id.headerNumber);

            Log.i("TEST", i + " " + pagerAdapter.titles.get(i));

            headerText.setText(pagerAdapter.titles.get(i));
            headerNumber.setText(String.valueOf(pagerAdapter.counts.get(i)));

            tab.setCustomView(view);
        }
    }

    /**
     * Reads report_author, report_datetime, report_state.report_state_id and report_dtc, whose
     * entries carry dtc_type.report_dtc_type_name, dtc_code and dtc_description.
     */
    public void showReportData() {

        Log.i("TEST", reportData.toString());

        CardView headerDiagBlock = findViewById(R.id.headerDiagBlock);
        TextView titleText = headerDiagBlock.findViewById(R.id.titleText);
        TextView dateText = headerDiagBlock.findViewById(R.id.dateText);

        // isNull is true both for a missing key and for JSON null, and either one hides the title;
        // a bad or missing report_datetime only skips the date, since the title is set before it.
        try {

            if (!reportData.isNull("report_author")) {
                titleText.setText(reportData.getString("report_author"));

            } else {

                titleText.setVisibility(View.GONE);
            }

            dateText.setText(AppUtils.formatIsoToDayTime(reportData.getString("report_datetime")));

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Without report_state the badge keeps the text and colour it has in the layout.
        if (reportData.has("report_state")) {

            TextView diagStatusText = headerDiagBlock.findViewById(R.id.diagStatusText);
            CardView diagStatusBlock = headerDiagBlock.findViewById(R.id.diagStatBlock);

            int stateIdColor;
            diagStatusText.setLetterSpacing(0.1f);

            try {

                // State id 2 means completed with the success colour; any other id means failed.
                // If report_state is not an object, the exception leaves the badge untouched.
                if (reportData.getJSONObject("report_state").getInt("report_state_id") == 2) {
                    diagStatusText.setText(getResources().getString(R.string.diagnostics_completed));
                    stateIdColor = AppUtils.getThemeValue(DiagnosticScreen.this, R.attr.statSuccess);
                } else {
                    diagStatusText.setText(getResources().getString(R.string.diagnostics_failed));
                    stateIdColor = AppUtils.getThemeValue(DiagnosticScreen.this, R.attr.statFailed);
                }

                diagStatusBlock.setCardBackgroundColor(stateIdColor);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            DebugLog.logDebug("NO report_state", this.getClass());
        }

        TextView alertsNumber = headerDiagBlock.findViewById(R.id.alertsNumber);
        ImageView warningIcon = headerDiagBlock.findViewById(R.id.warningIcon);

        int warnNColor;

        ViewPager viewPager = findViewById(R.id.viewPagerTabs);
        // Wired to the pager before any adapter exists, so the tab strip follows the adapter once
        // it is set further down.
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        TextView DTCHeaderText = findViewById(R.id.DTCHeaderText);

        if (reportData.has("report_dtc")) {

            try {

                JSONArray dtcArray = reportData.getJSONArray("report_dtc");

                // An array of 3 entries reads "3 DTC", and an empty one "0 DTC".
                alertsNumber.setText(dtcArray.length() + " DTC");

                warningIcon.setVisibility(View.VISIBLE);
                alertsNumber.setVisibility(View.VISIBLE);

                // With no codes, the count and icon turn grey and the tab strip and DTC header are
                // hidden, so no adapter is built.
                if (dtcArray.length() == 0) {

                    alertsNumber.setTextColor(Color.parseColor("#BDBDBD"));
                    warningIcon.setColorFilter(Color.parseColor("#BDBDBD"));

                    tabLayout.setVisibility(View.GONE);
                    DTCHeaderText.setVisibility(View.GONE);

                } else {

                    warnNColor = AppUtils.getThemeValue(this, R.attr.statFailed);

                    alertsNumber.setTextColor(warnNColor);
                    warningIcon.setColorFilter(warnNColor);

                    // Groups codes by type name; tab order follows HashMap iteration, not the
                    // order in which the types appear in the array.
                    HashMap<String, DiagnosticData> tabsMap = new HashMap<>();

                    for (int i = 0; i < dtcArray.length(); i++) {

                        JSONObject dtcObj = dtcArray.getJSONObject(i);

                        String type = dtcObj.getJSONObject("dtc_type").getString("report_dtc_type_name");

                        // Types A, B, A give group A two codes and group B one, so two tabs
                        // result, counted 2 and 1. Here every code is added with severity false
                        // and an empty maturity text.
                        if (tabsMap.containsKey(type)) {
                            Log.i("TEST", "tabsMap.containsKey(type) " + type);

                            DiagnosticData list = tabsMap.get(type);
                            list.add(dtcObj.getString("dtc_code"), dtcObj.getString("dtc_description"), false, "");

                        } else {
                            DiagnosticData dtcObjects = new DiagnosticData();

                            dtcObjects.add(dtcObj.getString("dtc_code"), dtcObj.getString("dtc_description"), false, "");

                            tabsMap.put(type, dtcObjects);
                        }
                    }

                    String[] titles = new String[tabsMap.keySet().size()];
                    int[] counts = new int[tabsMap.keySet().size()];

                    pagerAdapter = new ReportPagerAdapter(getSupportFragmentManager(), DiagnosticScreen.this);

                    int index = 0;
                    for (String typeId : tabsMap.keySet()) {
                        DiagnosticData dtcGroup = tabsMap.get(typeId);

                        titles[index] = typeId;
                        counts[index] = dtcGroup.size();

                        Fragment fragment = new DiagnosticListFragment();
                        Bundle bundle = new Bundle();
                        // Each tab's fragment gets its own group as a serializable argument under
                        // "data".
                        bundle.putSerializable("data", dtcGroup);
                        fragment.setArguments(bundle);

                        pagerAdapter.addTab(fragment, typeId, counts[index], dtcGroup);
                        index++;
                    }

                    // Set before populateTabViews, so the tabs it decorates already exist.
                    viewPager.setAdapter(pagerAdapter);

                    populateTabViews();
                }

            } catch (Exception e) {
                // A JSON error partway through leaves whatever was built so far, and execution
                // still falls through to revealing the content below.
                e.printStackTrace();
            }

        } else {

            // Without a report_dtc key, the whole code area is hidden: count, icon, header text
            // and tabs.
            alertsNumber.setVisibility(View.GONE);
            warningIcon.setVisibility(View.GONE);
            DTCHeaderText.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }

        loader.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Typed counterpart of showReportData: the title is always hidden, the status comes from
     * getReportState() with 2 meaning completed, and the tabs are built per ECU rather than per
     * code type.
     */
    public final void showDetailsReport(DiagnosticsDetailsResponse details) {

        CardView headerDiagBlock = findViewById(R.id.headerDiagBlock);
        TextView titleText = headerDiagBlock.findViewById(R.id.titleText);
        TextView dateText = headerDiagBlock.findViewById(R.id.dateText);

        titleText.setVisibility(View.GONE);

        dateText.setText(AppUtils.formatIsoToDayTime(details.getReportDateTime()));

        TextView diagStatusText = headerDiagBlock.findViewById(R.id.diagStatusText);
        CardView diagStatusBlock = headerDiagBlock.findViewById(R.id.diagStatBlock);

        int stateIdColor;
        diagStatusText.setLetterSpacing(0.1f);

        if (details.getReportState() == 2) {

            diagStatusText.setText(getResources().getString(R.string.diagnostics_completed));
            stateIdColor = AppUtils.getThemeValue(DiagnosticScreen.this, R.attr.statSuccess);
        } else {

            diagStatusText.setText(getResources().getString(R.string.diagnostics_failed));
            stateIdColor = AppUtils.getThemeValue(DiagnosticScreen.this, R.attr.statFailed);
        }

        diagStatusBlock.setCardBackgroundColor(stateIdColor);

        TextView alertsNumber = headerDiagBlock.findViewById(R.id.alertsNumber);
        ImageView warningIcon = headerDiagBlock.findViewById(R.id.warningIcon);

        int warnNColor;

        ViewPager viewPager = findViewById(R.id.viewPagerTabs);
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        TextView DTCHeaderText = findViewById(R.id.DTCHeaderText);

        warningIcon.setVisibility(View.VISIBLE);
        alertsNumber.setVisibility(View.VISIBLE);

        // With an empty ECU list the count text is not set here, so it keeps the layout's text
        // while turning grey.
        if (details.getEcu().isEmpty()) {

            alertsNumber.setTextColor(Color.parseColor("#BDBDBD"));
            warningIcon.setColorFilter(Color.parseColor("#BDBDBD"));

            tabLayout.setVisibility(View.GONE);
            DTCHeaderText.setVisibility(View.GONE);

        } else {

            warnNColor = AppUtils.getThemeValue(this, R.attr.statFailed);

            alertsNumber.setTextColor(warnNColor);
            warningIcon.setColorFilter(warnNColor);

            // A LinkedHashMap keeps tabs in the order each ECU name first appears in the response.
            LinkedHashMap<String, DiagnosticData> tabsMap = new LinkedHashMap<>();

            int totalDtcNumber = 0;
            for (DiagnosticsEcu dtcGroup : details.getEcu()) {

                // An ECU with a null or empty description falls back to its hex code; ECUs that
                // resolve to the same name share one tab.
                String ecuName = StringUtils.isNullOrEmpty(dtcGroup.getEcuDescription())
                        ? dtcGroup.getEcuCodeHex() : dtcGroup.getEcuDescription();

                // Map entries are created only inside this loop, so an ECU with no codes gets no
                // tab, and if no ECU has any codes the pager stays empty while the count reads "0
                // DTC" in the failed colour.
                for (DiagnosticsDtc dtc : dtcGroup.getDtc()) {

                    totalDtcNumber++;

                    // Make separate tabs by ECU
                    if (!tabsMap.containsKey(ecuName)) {
                        tabsMap.put(ecuName, new DiagnosticData());
                    }

                    // Severity 1 marks a code as flagged; the maturity text is built by the DTC
                    // using this activity as context.
                    tabsMap.get(ecuName).add(dtc.getDtcCode(), dtc.getDtcDescription(),
                            dtc.getSeverity() == 1, dtc.getMaturityDescriptions(this));
                }
            }

            // An ECU "Engine" with 2 codes plus an undescribed ECU with 1 code gives "3 DTC" and
            // two tabs, counted 2 and 1, the second titled by its hex code.
            alertsNumber.setText(totalDtcNumber + " DTC");

            int[] counts = new int[tabsMap.keySet().size()];
            pagerAdapter = new ReportPagerAdapter(getSupportFragmentManager(), DiagnosticScreen.this);

            int index = 0;
            for (String typeId : tabsMap.keySet()) {
                DiagnosticData dtcGroup = tabsMap.get(typeId);

                counts[index] = dtcGroup.size();

                Fragment fragment = new DiagnosticListFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", dtcGroup);
                fragment.setArguments(bundle);

                pagerAdapter.addTab(fragment, typeId, counts[index], dtcGroup);
                index++;
            }

            viewPager.setAdapter(pagerAdapter);

            populateTabViews();
        }

        loader.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Logs the row id and position only; nothing else responds to the click.
        Log.i("TEST", "You clicked Item: " + l + " at position:" + i);
    }

    @Override
    public void onDestroy() {
        // Released with the screen, so a report still loading when the user steps away is shown
        // on return.
        disposable.dispose();
        super.onDestroy();
    }
}
