/*
 * Runs the PIN change flow around an AuthFragment placed in frameLayout. onCreate posts a code-1
 * BusEvent carrying the stored NUMBER and EMAIL values, then adds a type-2 AuthFragment. Later
 * BusEvents received while the screen is registered on EventBus swap the fragment, show errors,
 * refresh its layout or close the screen. A 20-second CountDownTimer, restarted by each request
 * and each fragment change, feeds the remaining seconds to the current fragment's resend
 * countdown, and both the EventBus registration and the timer are set up in onResume and torn down
 * in onPause.
 */
package app.squadron.ui;

import app.squadron.handlers.AuthFragment;
import app.squadron.util.DebugLog;
import app.squadron.api.BusEvent;
import app.database.SettingsManager;
import app.database.SettingsStorage;
import app.database.SharedPrefsStorage;
import app.squadron.util.AppUtils;
import app.squadron.analytics.AnalyticsLogger;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.squadron.App;
import app.squadron.isuzu.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScreenNewPIN extends AppCompatActivity implements Callback<String> {

    /**
     * Shared by startTimer, onPause and onDestroy. It is set back to null when it finishes or is
     * cancelled on pause, so the next startTimer builds a new one.
     */
    public CountDownTimer timer = null;
    /**
     * The fragment most recently shown. The timer callbacks send their countdown to it.
     */
    public AuthFragment pinFragment = null;


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newpin_screen);

        BlockHeader blockHeader = new BlockHeader(this);
        LinearLayout parentLayout = (LinearLayout)findViewById(R.id.parentLayout);
        parentLayout.addView(blockHeader, 0);
        blockHeader.setHeaderText(getResources().getString(R.string.login_screen_pin_change));
        blockHeader.setBackButton(false);



        sendPinRequest();

        showPinFragment(2, true);
    }






    /**
     * Events arrive only while the activity is registered, from onResume to onPause. Codes 5 and
     * 51 show the fragment's error with false and true, 42 replaces the fragment with a type-42
     * one, 43 shows a toast and closes the screen, and 41 asks the current fragment to update its
     * layout. Other codes are only logged.
     */
    @Subscribe
    public void onEvent(final BusEvent event){
        DebugLog.logDebug("ID: "+event.code, getClass());

        switch (event.code) {

            case 5:
                showError(false);
                break;

            case 42:
                showPinFragment(42, false); //overwrite layout
                break;

            case 43:
                AppUtils.showToast(this,getResources().getString(R.string.login_screen_pin_changed));
                finish();
                break;

            case 51:
                showError(true);
                break;


            case 41:
                AuthFragment fg = null;
                FragmentManager fm = getSupportFragmentManager();
                try {
                    // A fragment of another type makes the cast fail. The exception is swallowed
                    // and nothing is updated.
                    fg = (AuthFragment)fm.findFragmentById(R.id.frameLayout);
                } catch (Exception e){
                    //no Fragments
                }
                if (fg != null) fg.updateLayout();
                break;
        }

    }



    public void sendPinRequest(){

        // The resend countdown restarts with each request.
        startTimer();

        SettingsStorage storage = new SharedPrefsStorage(App.getAppContext());
        SettingsManager settings = new SettingsManager(storage);
        String number = storage.getString("NUMBER");
        String email = settings.storage.getString("EMAIL");

        DebugLog.logDebug("sendNumber "+ number + " "+ email, getClass());


        // Each key is added only when its stored value is not null. The event is posted on the
        // default EventBus for its subscribers.
        BusEvent event = new BusEvent(1);
        if (number != null) {
            event.data.put("NUMBER", number);
        }
        if (email != null){
            event.data.put("EMAIL", email);
        }
        EventBus.getDefault().post(event);
    }




    @Override public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        DebugLog.logDebug("response.code() "+ response.code(), getClass());
        DebugLog.logDebug("response.message() "+ response.message(), getClass());
        DebugLog.logDebug("response.raw() "+ response.raw().toString(), getClass());


        // Non-200 replies and 200 replies whose body contains the word error both end in
        // showError(false).
        if (response.code() == 200 && response.body()!= null) {

            if (response.body()!=null && response.body().contains("access_token")) {
                throw null;
            } else if (!response.body().contains("error")) {
                String code = response.raw().request().url().toString();
                throw null;
            } else {
                showError(false);
            }

        } else {
            showError(false);
        }



    }


    @Override public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        t.printStackTrace();
        // A failed request shows the same error as a rejected one.
        showError(false);
    }




    public void showError(boolean b) {
        DebugLog.logDebug("setError "+ b, getClass());

        AuthFragment fg = null;
        FragmentManager fm = getSupportFragmentManager();
        try {
            fg = (AuthFragment)fm.findFragmentById(R.id.frameLayout);
        } catch (Exception e){
            //no Fragments
        }
        // With no fragment in the frame, the call does nothing.
        if (fg != null) fg.showError(b);
    }


    public void showPinFragment(int type, boolean first){

        FragmentManager fm = getSupportFragmentManager();

        // A new fragment is built on each call and kept in pinFragment so that timer ticks reach
        // it. Type in its arguments tells it which layout to show.
        pinFragment = new AuthFragment(this);
        Bundle args = new Bundle();
        args.putInt("Type", type);
        pinFragment.setArguments(args);

        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Only the first fragment is added; later ones replace it, so the frame holds one
        // fragment.
        if (first) {
            fragmentTransaction.add(R.id.frameLayout, pinFragment);
        } else {
            fragmentTransaction.replace(R.id.frameLayout, pinFragment);
        }
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

        startTimer();
    }


    public void startTimer() {
        // An existing timer is cancelled and started again, which restarts it from the full 20
        // seconds. Otherwise a new timer is built.
        if (timer != null) {
            timer.cancel();
        } else {
            timer = new CountDownTimer(20 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    DebugLog.logDebug("onTick millisUntilFinished  "+ millisUntilFinished, getClass());
                    if (pinFragment != null){
                        // Passes whole seconds left: 15400 ms remaining gives 15.
                        pinFragment.updateResendTimer(millisUntilFinished /1000);
                    }
                }

                @Override
                public void onFinish() {
                    if (pinFragment != null){
                        // -1 tells the fragment the countdown has ended.
                        pinFragment.updateResendTimer(-1);
                    }
                    // Cleared so that the next startTimer creates a fresh timer.
                    timer = null;
                }
            };
        }

        timer.start();
    }


    @Override public void onResume() {
        startTimer();

        // EventBus rejects registering the same subscriber twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        super.onResume();


        AnalyticsLogger.logScreen("NewPin", getClass().getSimpleName());
    }



    @Override public void onPause() {
        EventBus.getDefault().unregister(this);

        // The timer is dropped while the screen is paused, and onResume builds a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onPause();
    }


    @Override public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }



    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onDestroy() {
        DebugLog.logDebug("ONDESTROY",getClass());

        EventBus.getDefault().unregister(this);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }

}
