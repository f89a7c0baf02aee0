/*
 * Requests a payment form for one subscription and the current App.vehicleId, shows it in a
 * WebView and switches to a result fragment once the page navigates to a success URL. onCreate
 * reads the subscription id, prepares a hidden WebView and enqueues the request with the activity
 * itself as the Retrofit callback. onResponse parses the JSON body and hands it to
 * loadPaymentForm, which loads the HTML from payFormModel into the WebView. PaymentWebViewClient
 * then runs inputScript on each finished page until showPaymentView sets paymentLoaded and reveals
 * the view. A navigation whose URL contains "paymentSuccess" destroys the WebView and puts
 * PaymentResultFragment into R.id.frameLayout.
 */
package app.squadron.ui;

import app.squadron.handlers.PaymentValueCallback;
import app.squadron.handlers.PaymentResultFragment;
import app.squadron.util.DebugLog;
import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.squadron.App;
import app.squadron.isuzu.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScreenPayment extends AppCompatActivity implements Callback<String> {

    /**
     * Shared by onCreate, loadPaymentForm and PaymentWebViewClient, which destroys it on success.
     */
    public WebView webView;
    /**
     * Fallback subscription id, used when the starting intent has no "subID" extra.
     */
    public int subId = 1;
    /**
     * Set to true only in showPaymentView; while false, every finished page goes through the
     * inputScript branch of onPageFinished.
     */
    public boolean paymentLoaded = false;
    /**
     * When null, a finished page is shown directly; onCreate sets it before the request, so the
     * script branch is the one taken.
     */
    public String inputScript = null;
    public class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {
            DebugLog.logDebug("LOADED"+url, PaymentWebViewClient.class);
            if(!paymentLoaded) {
                DebugLog.logDebug("removed", PaymentWebViewClient.class);
                DebugLog.logDebug("inputWebViewData " + inputScript, ScreenPayment.this.getClass());
                if (inputScript == null) {
                    showPaymentView(view);
                } else
                view.evaluateJavascript(inputScript, new PaymentValueCallback(ScreenPayment.this));

            }
            else if(webView.getVisibility() == View.INVISIBLE)
                showPaymentView(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            DebugLog.logDebug("shouldOverrideUrlLoading " + request.getUrl().toString(), PaymentWebViewClient.class);
            // Substring match anywhere in the URL, so query strings or paths containing the marker
            // also count.
            if(request.getUrl().toString().contains("paymentSuccess")) {
                // The WebView is torn down before the result fragment covers the container.
                webView.destroy();
                FragmentManager manager = getSupportFragmentManager();
                Fragment newFragment = new PaymentResultFragment(ScreenPayment.this);
                Bundle args = new Bundle();
                // Type 1 is the only value passed here; PaymentResultFragment decides what it
                // means.
                args.putInt("Type", 1);
                newFragment.setArguments(args);
                FragmentTransaction transaction = manager.beginTransaction();
                // Add when the manager holds no fragments yet, otherwise replace whatever occupies
                // R.id.frameLayout.
                if(manager.getFragments().size() == 0)
                    transaction.add(R.id.frameLayout, newFragment);
                else
                    transaction.replace(R.id.frameLayout, newFragment);

                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                // Returning true keeps the WebView from loading the success URL; false lets every
                // other URL load normally.
                return true;
            }
            else return false;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logDebug("onCreate", getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_screen);
        Intent intent = getIntent();
        if (intent.hasExtra("subID"))
            subId = intent.getIntExtra("subID", subId);
        else
            DebugLog.logDebug("no subID", getClass());
        webView = findViewById(R.id.dealersView);
        // JavaScript is needed for the injected submit script; DOM storage lets the form page keep
        // its own storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new PaymentWebViewClient());
        // Stays hidden, with the progress bar showing, until showPaymentView runs.
        webView.setVisibility(View.INVISIBLE);
        // Submits the loaded payment form automatically
        inputScript = "javascript: document.querySelectorAll('input[type=submit]')[0].click();";

        // The activity is the callback, so the reply arrives in onResponse or onFailure.
        final Call<String> call = ApiClient.getRetrofit(0).create(ApiService.class).payForSubscription(subId, App.vehicleId);
        call.enqueue(ScreenPayment.this);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen at once instead of stepping back through WebView history.
        finish();
    }

    @Override
    public void onDestroy() {
        DebugLog.logDebug("ONDESTROY", getClass());
        super.onDestroy();
    }

    @Override
    public void onFailure(Call<String> call, Throwable e) {
        DebugLog.logDebug("onFailure", getClass());
        // Failure is only logged; the WebView stays hidden and the progress bar keeps showing.
        e.printStackTrace();

    }

    @Override
    public void onNewIntent(Intent intent) {
        DebugLog.logDebug("onNewIntent", getClass());
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        DebugLog.logDebug("onPause", getClass());
        super.onPause();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        DebugLog.logDebug(String.valueOf(response.code()), getClass());
        DebugLog.logDebug(response.message(), getClass());
        DebugLog.logDebug(response.raw().toString(), getClass());
        // Only a 200 with a non-null body is parsed; any other reply is logged and the form is
        // never loaded.
        if (response.code() == 200 && response.body() != null)
        {
            DebugLog.logDebug(response.body(), getClass());
            // The raw OkHttp response's text includes the request URL, so this filters on the
            // "/pay" endpoint.
            if (response.raw().toString().contains("/pay")) {
                try {
                    JSONObject jarrUserBalance = new JSONObject(response.body());
                    DebugLog.logDebug(jarrUserBalance.toString(), getClass());
                    // A body that is not a JSON object throws before this call and is only
                    // printed.
                    loadPaymentForm(jarrUserBalance);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        else
            Log.e("TEST", "ERROR!");
    }
    @Override
    public void onResume() {
        DebugLog.logDebug("onResume", getClass());
        super.onResume();
    }
    @Override
    public void onStop() {
        DebugLog.logDebug("onStop", getClass());
        super.onStop();
    }

    /**
     * Expects {"payFormModel":{"FORM_HTML_CONTENT":"<html>"}}; a missing key throws a
     * JSONException that is printed, leaving the WebView empty.
     */
    public void loadPaymentForm(JSONObject json){
        DebugLog.logDebug("manageJSON" + json, getClass());
        try {

            JSONObject payFormModel = json.getJSONObject("payFormModel");
            String html = payFormModel.getString("FORM_HTML_CONTENT");
            webView.loadData(html, "text/html; charset=utf-8", "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * The only place paymentLoaded becomes true; it also hides the progress bar.
     */
    public void showPaymentView(WebView view){
        view.setVisibility(View.VISIBLE);
        paymentLoaded = true;
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }
}
