/*
 * Launcher activity that checks storage and fine-location permissions and posts BusEvent 10 once
 * both are held or the permission dialog has returned. BusEvent codes 11 and 12 replace the task
 * with AuthScreen, with or without the needPin extra. The activity is subscribed to EventBus from
 * onCreate or onResume until onPause, and permissionGranted carries the permission answer into the
 * next onResume, where the event is posted.
 */
package app.squadron.ui;

import app.squadron.util.DebugLog;
import app.squadron.api.BusEvent;
import app.squadron.analytics.AnalyticsLogger;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.squadron.isuzu.R;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity {

    private static final int REQUEST_CODE = 100;
    public boolean permissionGranted = false;

    /**
     * Codes 12 and 11 both clear the task and open AuthScreen, and 11 also passes needPin true;
     * other codes are only logged.
     */
    @Subscribe
    public void onEvent(BusEvent event) {
        DebugLog.logDebug("ID: " + event.code, this.getClass());
        switch (event.code) {
            case 12:
                DebugLog.logDebug("openNumberActivity", this.getClass());
                Intent inoNum = new Intent(MainActivity.this, AuthScreen.class);
                // NEW_TASK with CLEAR_TASK removes the existing activities, so Back cannot return
                // here, and finish ends this one.
                inoNum.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(inoNum);
                finish();
                break;

            case 11:
                DebugLog.logDebug("openPinActivity", this.getClass());
                Intent inoPin = new Intent(MainActivity.this, AuthScreen.class);
                inoPin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                inoPin.putExtra("needPin", true);
                startActivity(inoPin);
                finish();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher intent reaching an activity that is not the task root means the app is
        // already running; finishing returns the user to the existing task instead of stacking a
        // second copy.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // With both permissions held, BusEvent 10 is posted at once; otherwise
        // onRequestPermissionsResult and onResume post it later.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            BusEvent event = new BusEvent(10);
            EventBus.getDefault().post(event);
        }
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
    }

    @Override
    public void onDestroy() {
        DebugLog.logDebug("ONDESTROY", this.getClass());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        DebugLog.logDebug("ONPAUSE", this.getClass());
        // Unregistering here means bus events sent while paused are not received.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        DebugLog.logDebug("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions), this.getClass());
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.logDebug("STARTING", this.getClass());
        // Read in onResume, which runs after the permission dialog closes, to post BusEvent 10.
        permissionGranted = true;
    }

    @Override
    public void onResume() {
        DebugLog.logDebug("SETACTIVE", this.getClass());
        // onCreate already registered on the first start, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        if (permissionGranted) {
            permissionGranted = false;
            BusEvent event = new BusEvent(10);
            EventBus.getDefault().post(event);
        }
        super.onResume();
        AnalyticsLogger.logScreen("AppStart", getClass().getSimpleName());
    }
}
