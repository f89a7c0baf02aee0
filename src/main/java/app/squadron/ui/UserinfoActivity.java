/*
 * Shows the user-info screen, whose save button moves on to CarListScreen while back goes to
 * MainActivity; both paths finish this activity. It listens on the default EventBus between
 * onResume and onPause, and received events are only logged.
 */
package app.squadron.ui;

import app.squadron.api.BusEvent;
import app.squadron.analytics.AnalyticsLogger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.squadron.isuzu.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserinfoActivity extends AppCompatActivity {

	public CardView saveButton;

	@Subscribe
	public void onEvent(BusEvent event) {
		Log.i("TEST", "USERINFO ACTIVITY. ID: " + event.code);
	}

	/**
	 * Starts MainActivity after the default back handling, then finishes this screen.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_userinfo);

		final TextView saveScheduleText = findViewById(R.id.saveScheduleText);

		saveButton = findViewById(R.id.saveScheduleButton);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button and showing the wait text stop repeat taps from launching
				// CarListScreen twice.
				saveButton.setEnabled(false);
				saveScheduleText.setText(getResources().getString(R.string.button_wait));

				startActivity(new Intent(UserinfoActivity.this, CarListScreen.class));
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		Log.i("TEST", getLocalClassName().toUpperCase() + " ONDESTROY");
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i("TEST", getLocalClassName().toUpperCase() + " ONPAUSE");
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.i("TEST", getLocalClassName().toUpperCase() + " SETACTIVE");
		// The isRegistered check is needed because EventBus register throws for a subscriber that
		// is already registered.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		super.onResume();
		AnalyticsLogger.logScreen("UserInfo", getClass().getSimpleName());
	}


}
