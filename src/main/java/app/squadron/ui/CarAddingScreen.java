/*
 * Runs a three-step vehicle-adding flow, with each step limited by a 120-second countdown.
 * showStep asks the server to start the current step, restarts the timer, and swaps in a
 * CarAddingFragment for that step. Every fifth timer tick polls the step status. Both the start
 * call and the status call report back to onResponse, which tells them apart by URL. A success for
 * this vehicle and step advances the flow; after the third step it opens the final screen. A
 * failed start or an expired timer opens the failure screen. deadlineMillis carries the remaining
 * time across pause and resume.
 */
package app.squadron.ui;

import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.analytics.RemoteCommandStatus;
import app.squadron.api.ApiService;
import app.squadron.api.ApiClient;
import app.database.AssetReader;
import app.squadron.handlers.CarAddingClickListener;
import app.squadron.handlers.CarAddingFragment;
import app.squadron.handlers.Refreshable;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.squadron.App;
import app.squadron.isuzu.R;

import com.rd.PageIndicatorView;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarAddingScreen extends AppCompatActivity implements Callback<String>, Refreshable {

    /**
     * Ranges 0 to 2 while a step is shown; it reaches 3 only when advanceStep leaves for the final
     * screen.
     */
    public int currentStep = 0;
    /**
     * Counts ticks since the last status poll and is reset to 0 on each poll.
     */
    public int tickCount = 0;
    /**
     * Stays null until the first startTimer(true); onDestroy sets it back to null.
     */
    public CountDownTimer countDownTimer = null;
    /**
     * Absolute time at which the current step expires. Each tick updates it, and onFinish sets it
     * to 0, so a later resume sees the time as already gone.
     */
    public long deadlineMillis = System.currentTimeMillis() + 120000;
    public PageIndicatorView pageIndicatorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_adding_car);

        BlockHeader header = new BlockHeader(this);

        LinearLayout parentLayout = (LinearLayout)findViewById(R.id.parentLayout);
        parentLayout.addView(header, 0);
        header.setHeaderText(getString(R.string.car_adding_title));
        header.setBackButton(true);

        Intent intent = getIntent();
        // A passed car name replaces the default title.
        if (intent.hasExtra("carName")) {
            String carName = intent.getStringExtra("carName");
            header.setHeaderText(carName);
        } else {
            DebugLog.logDebug("carName", this.getClass());
        }

        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setCount(3);
        pageIndicatorView.setSelection(0);
        // Starts step 0 with its server request and a fresh 120-second timer.
        showStep(currentStep, false);

        // In debug mode a visible button lets the tester advance steps by hand.
        if(AssetReader.isDebugMode()) {
            TextView nextStepButton = (TextView) findViewById(R.id.nextStepButton);
            nextStepButton.setVisibility(View.VISIBLE);
            nextStepButton.setOnClickListener(new CarAddingClickListener(this));
        }
    }

    /**
     * cancelFirstStep true only changes the page: no start request is sent and the timer is not
     * restarted.
     */
    public void showStep(int step, boolean cancelFirstStep) {
        currentStep = step;

        TextView headerText = (TextView) findViewById(R.id.headerCounter);
        // The label shows a 1-based step, so step 0 reads "1/3".
        headerText.setText(getString(R.string.car_adding_step) + " " + (currentStep + 1) + "/3");

        pageIndicatorView.setSelection(currentStep);

        if(!cancelFirstStep) {
            DebugLog.logDebug("initStep: " + currentStep, this.getClass());
            startTimer(true);
            ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
            Call<String> call = apiService.startAuthorizationStep(App.vehicleId, currentStep);
            // The response comes back through onResponse on the main thread, as Retrofit does on
            // Android.
            call.enqueue(this);
        }

        FragmentManager fManager = getSupportFragmentManager();
        Fragment fragment = new CarAddingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Type", step);
        fragment.setArguments(bundle);

        FragmentTransaction transaction = fManager.beginTransaction();

        // The first step adds the fragment; later steps replace the one already in frameLayout.
        if (fManager.getFragments().size() == 0) {
            transaction.add(R.id.frameLayout, fragment);
        } else {
            transaction.replace(R.id.frameLayout, fragment);
        }

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        t.printStackTrace();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        DebugLog.logDebug("response.code() " + response.code(), this.getClass());
        DebugLog.logDebug("response.message() " + response.message(), this.getClass());
        DebugLog.logDebug("response.raw() " + response.raw().toString(), this.getClass());
        if(response.raw().toString().contains("/step/start")) {
            Log.i("TEST", response.raw().toString());
            // A start answered with 200 or 204 needs nothing more; any other code ends the flow on
            // the failure screen.
            if(response.code() == 200 || response.code() == 204) {
                return;
            } else {
                DebugLog.logDebug("response.body() " + response.body(), this.getClass());
                AppUtils.showToast(this, getString(R.string.car_adding_step_error));
                AnalyticsLogger.logEvent(RemoteCommandStatus.ADD_VEHICLE_FAIL);
                Intent intent = new Intent(this, CarAddingFailureScreen.class);
                startActivity(intent);
                finish();
            }
        } else {
            Log.i("TEST", response.raw().toString());
            // A non-200 poll is ignored, so the next poll, five ticks later, tries again.
            if(response.code() == 200) {
                if(response.body() != null) {
                    try {
                        DebugLog.logDebug("response.body() " + response.body(), this.getClass());
                        JSONObject jsonBody = new JSONObject(response.body());
                        // A status missing any of the three fields is ignored, not treated as
                        // failure.
                        if(jsonBody.isNull("vehicleId") || jsonBody.isNull("step") || jsonBody.isNull("success")) return;
                        // Only a success for this vehicle and the step now shown advances the
                        // flow, so a late reply about an earlier step does nothing.
                        if(App.vehicleId.equals(jsonBody.getString("vehicleId")) && jsonBody.getInt("step") == currentStep && jsonBody.getBoolean("success")) {
                            advanceStep(false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * From step 2 the counter becomes 3, which is not below 3, so the final screen opens instead
     * of another step.
     */
    public final void advanceStep(boolean cancelFirstStep) {
        currentStep += 1;
        if(currentStep < 3) {
            showStep(currentStep, cancelFirstStep);
        } else {
            Intent intent = new Intent(this, ScreenCarAddingFinal.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * clean true starts a full 120 seconds. clean false resumes from deadlineMillis and does
     * nothing if no timer was ever created. onResume calls it after onCreate's fresh start,
     * recreating the timer with the time left.
     */
    public void startTimer(boolean clean) {
        long millisRemaining = 120000;
        if(countDownTimer != null) {
            countDownTimer.cancel();
        } else {
            if(!clean) return;
        }
        if(!clean) {
            millisRemaining = deadlineMillis - System.currentTimeMillis();
            if(millisRemaining < 0) {
                // The timer is non-null here, because a null timer with clean false has already
                // returned. Calling onFinish directly sends a step whose deadline passed during a
                // pause, for example 1,000 ms ago, to the failure screen.
                countDownTimer.onFinish();
                return;
            }
        }
        countDownTimer = new StepCountdownTimer(millisRemaining, 1000);
        updateTimerUi(millisRemaining);
        countDownTimer.start();
    }

    @Override
    public void refresh() {
        onBackPressed();
    }

    /**
     * Inner class so the callbacks can update the activity's deadline, tick counter and UI, and
     * start activities from it.
     */
    public class StepCountdownTimer extends CountDownTimer {

        public StepCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Recording the deadline on every tick lets a pause and resume continue from this
            // point instead of restarting at 120 seconds.
            deadlineMillis = System.currentTimeMillis() + millisUntilFinished;
            DebugLog.logDebug("onTick millisUntilFinished  " + millisUntilFinished, StepCountdownTimer.class);
            tickCount += 1;
            updateTimerUi(millisUntilFinished);

            // poll the step status every fifth tick
            if(tickCount == 5) {
                tickCount = 0;
                DebugLog.logDebug("getStepStatus: " + currentStep, CarAddingScreen.this.getClass());
                ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
                Call<String> call = apiService.getAuthorizationStep(App.vehicleId);
                call.enqueue(CarAddingScreen.this);
            }
        }

        @Override
        public void onFinish() {
            // Zeroing the deadline makes any later resume compute a negative remaining time.
            deadlineMillis = 0;
            AnalyticsLogger.logEvent(RemoteCommandStatus.ADD_VEHICLE_FAIL);
            Intent intent = new Intent(CarAddingScreen.this, CarAddingFailureScreen.class);
            startActivity(intent);
            finish();
        }
    }

    public void updateTimerUi(long millisUntilFinished) {
        TextView timeCounter = (TextView) findViewById(R.id.timeCounterText);
        // Rounds to the nearest second: 59,600 ms shows 60 and 59,400 ms shows 59.
        int secondsLeft = (int) Math.round(millisUntilFinished / 1000.0);

        String textString = getString(R.string.car_adding_time_left, secondsLeft);
        timeCounter.setText(textString);

        // firstPart is the percentage of the 120 seconds still left: 30,000 ms gives 25, so
        // secondPart is 75.
        float firstPart = millisUntilFinished / 120000f * 100f;
        float secondPart = 100 - firstPart;

        DebugLog.logDebug("secondsLeft " + millisUntilFinished + " progressPercent " + firstPart, this.getClass());

        View timerLayout = findViewById(R.id.timerLayout);
        Space secondPartSpace = (Space) findViewById(R.id.timerLayoutSpace);
        // timerLayout is weighted by the elapsed share and the space by the remaining share, so at
        // 30 seconds left they split 75 to 25 and the bar grows as time runs out.
        timerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, secondPart));
        secondPartSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, firstPart));
    }

    @Override
    public void onBackPressed() {
        // Back leaves the flow for ScreenVIN rather than just returning to the previous screen;
        // refresh takes the same path.
        super.onBackPressed();
        Intent intent = new Intent(this, ScreenVIN.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the timer to null also makes a later startTimer(false) return without
        // restarting.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The reference is kept so onResume can rebuild the timer with the time remaining.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer(false);
        AnalyticsLogger.logScreen("CarAddingSteps", this.getClass().getSimpleName());
    }
}
