/*
 * Runs when Firebase returns the instance ID token during auth. The token goes into
 * App.deviceToken and is compared with the one saved under FIREBASE__TOKEN. A non-null token that
 * differs is registered with the backend: a JSON body with the device id, token, notification
 * flag, device name, model and build variant is sent through ApiService.registerPushDevice, and
 * AuthScreen acts as the Retrofit callback. Otherwise nothing is sent, and the screen goes
 * straight to proceedAfterAuth.
 */
package app.squadron.handlers;

import android.os.Build;

import app.squadron.App;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.api.ApiService;
import app.squadron.api.ApiClient;
import app.database.SettingsManager;
import app.database.SharedPrefsStorage;
import app.squadron.isuzu.R;
import app.squadron.ui.AuthScreen;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

import app.obrodex.format.StringFormatter;

import org.json.JSONObject;

public class FirebaseTokenListener implements OnSuccessListener {
  public final AuthScreen screen;

  public FirebaseTokenListener(AuthScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onSuccess(Object obj) {
    InstanceIdResult instanceIdResult = (InstanceIdResult) obj;
    SettingsManager newDiskStorage = new SettingsManager(new SharedPrefsStorage(App.getAppContext()));

    // The token is assigned before the comparison, so App.deviceToken holds the new value even
    // when registration is skipped.
    App.deviceToken = instanceIdResult.getToken();

    String pref_token = newDiskStorage.storage.getString("FIREBASE__TOKEN");
    DebugLog.logDebug(StringFormatter.newBuilder("deviceToken: ").append(App.deviceToken).toString(), FirebaseTokenListener.class);
    DebugLog.logDebug("savedToken: " + pref_token, FirebaseTokenListener.class);
    // A null token takes the else branch, so the auth flow continues without any registration
    // request.
    if (App.deviceToken != null && !App.deviceToken.equals(pref_token)) {
      DebugLog.logDebug("Token created!", FirebaseTokenListener.class);
      // Saved by AuthScreen only after registration succeeds, so a failed request is retried on
      // the next start with the same token.
      final AuthScreen screen= this.screen;
      String codeVerifier = AuthScreen.codeVerifier;
      ApiService createService;
      DebugLog.logDebug("createDeviceID", screen.getClass());
      createService= ApiClient.getRetrofit(0).create(ApiService.class);
      JSONObject body;
      try {
        String deviceId = AppUtils.getDeviceId(screen);
        String buildVariant = screen.getString(R.string.build_variant);
        SettingsManager newDiskStorage2=new SettingsManager(new SharedPrefsStorage(App.getAppContext()));
        // The device id and variant are stored before the request is sent, so they are kept even
        // if the request later fails.
        newDiskStorage2.storage.saveString(deviceId, "DEVICE_ID");
        newDiskStorage2.storage.saveString(buildVariant, "BUILD_VARIANT");
        body = new JSONObject();
        body.put("device_id", deviceId);
        body.put("firebase_token", App.deviceToken);
        body.put("notifications_enabled", true);
        // For example, MANUFACTURER "Acme" and PRODUCT "p1" give "Acme p1".
        body.put("device_name", Build.MANUFACTURER + " " + Build.PRODUCT);
        body.put("device_model", Build.MODEL);
        body.put("application", buildVariant);
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }
      DebugLog.logDebug(StringFormatter.appendJson(body, StringFormatter.newBuilder("createDeviceID: ")), screen.getClass());
      // enqueue is asynchronous, so AuthScreen's callback receives the result on completion.
      createService.registerPushDevice(body.toString()).enqueue(screen);
    } else {
      final AuthScreen screen= this.screen;
      String codeVerifier = AuthScreen.codeVerifier;
      screen.proceedAfterAuth();
    }
  }
}
