/*
 * Acts as both the EventBus subscriber and the Retrofit callback for its own requests. Each answer
 * is therefore routed by the path of the request it answers, not by the event that started it. The
 * code and pin fields carry state between events: the verified code is reused by the PIN step, and
 * the PIN is stored only after the server accepts it.
 */
package app.squadron.api;

import app.database.SettingsManager;
import app.database.SharedPrefsStorage;
import android.content.Intent;

import app.squadron.App;
import app.squadron.dialogs.ImageStorage;
import app.squadron.ui.AuthScreen;
import app.squadron.util.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launch and sign-in routing on the bus, registered by App for the whole process. The screens post
 * what the user did and wait for the answer:
 * <ul>
 * <li>10 (launch): 11 when a session and its PIN are stored, so the user signs in with the PIN;
 * 12 otherwise.</li>
 * <li>1 (NUMBER and EMAIL, none on a resend): they are stored, and api/registration/check sends a
 * code to the e-mail: 41.</li>
 * <li>2 (CODE): api/registration/verification: 42 for a user who has a PIN, 44 for one who sets
 * it now.</li>
 * <li>6 (PIN): api/registration/pin with the verified code, and the PIN is stored: 43.</li>
 * </ul>
 * A request the server rejects gives 51; one that fails gives 5.
 * <p>
 * 13 (sign-out confirmed in the profile): the user's photo is deleted and AuthScreen replaces the
 * whole back stack; its first step wipes the rest of the user's data.
 */
public class AppEventSubscriber implements Callback<String> {

    /** The code of the last verification, which also authorises setting the PIN. */
    private String code;
    /**
     * The PIN from the last PIN event. It is held until /pin succeeds, and onResponse then stores
     * it.
     */
    private String pin;

    @Subscribe
    public void onEvent(BusEvent event) {
        // Built fresh for each event, so values saved by earlier events are read back from
        // storage.
        SettingsManager settings = new SettingsManager(new SharedPrefsStorage(App.getAppContext()));
        // Server 1 without the token and without a converter, so every call returns a raw string
        // body.
        ApiService service = ApiClient.getRetrofit(1, false).create(ApiService.class);
        try {
            switch (event.code) {
                case 10:
                    // Both keys must be stored; a token without a PIN sends the user through
                    // registration (12).
                    post(settings.hasKey("ACCESS_TOKEN") && settings.hasKey("PIN") ? 11 : 12);
                    break;
                case 1:
                    for (String key : new String[]{"NUMBER", "EMAIL"}) {
                        // Only keys the event carries overwrite storage, so a resend without them
                        // reuses the stored phone and e-mail.
                        if (event.data.get(key) != null) settings.storage.saveString(event.data.get(key), key);
                    }
                    service.checkRegistration(user(settings).toString()).enqueue(this);
                    break;
                case 2:
                    // Kept even if verification fails, until the next CODE event replaces it.
                    code = event.data.get("CODE");
                    service.verifyRegistration(user(settings).put("code", code).toString()).enqueue(this);
                    break;
                case 6:
                    pin = event.data.get("PIN");
                    // Uses the code kept from the last CODE event. Without one, put drops the null
                    // value and the body goes without a code.
                    service.submitPin(user(settings).put("code", code).put("pin", pin).toString()).enqueue(this);
                    break;
                case 13:
                    String number = settings.storage.getString("NUMBER");
                    // The image key is the stored number with plus signs removed, so "+123" gives
                    // "123".
                    ImageStorage.deleteImage(App.getAppContext(), number == null ? "" : number.replace("+", ""));
                    // NEW_TASK is needed to start an activity from the application context, and
                    // CLEAR_TASK drops every screen already in the task.
                    App.getAppContext().startActivity(new Intent(App.getAppContext(), AuthScreen.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A JSON error while building a body is reported as 5, the same as a network failure.
            e.printStackTrace();
            post(5);
        }
    }

    /**
     * A missing NUMBER or EMAIL is left out of the JSON, because put with a null value removes the
     * key instead of storing null.
     */
    private JSONObject user(SettingsManager settings) throws JSONException {
        return new JSONObject()
                .put("phone", settings.storage.getString("NUMBER"))
                .put("email", settings.storage.getString("EMAIL"));
    }

    /**
     * Arrives on the main thread, through the callback executor that ApiClient's build sets.
     */
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // Only the end of the path is matched, so the routing does not depend on the base URL.
        String path = call.request().url().encodedPath();
        DebugLog.logDebug(path + " " + response.code(), AppEventSubscriber.class);
        if (!response.isSuccessful()) {
            // Any non-2xx code below 500, such as 404, gives 51, and 500 or above gives 5. A
            // successful answer to any other path posts nothing.
            post(response.code() < 500 ? 51 : 5);
        } else if (path.endsWith("/check")) {
            post(41);
        } else if (path.endsWith("/verification")) {
            boolean registered = false;
            try {
                // A null body, one that is not JSON, or one without the flag counts as not
                // registered and leads to 44.
                registered = new JSONObject(response.body()).optBoolean("registered");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            post(registered ? 42 : 44);
        } else if (path.endsWith("/pin")) {
            // Saved only on a successful /pin answer, so a rejected PIN never replaces the stored
            // one.
            new SettingsManager(new SharedPrefsStorage(App.getAppContext())).storage.saveString(pin, "PIN");
            post(43);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // Transport failures such as no network or a timeout give 5, as server errors do.
        t.printStackTrace();
        post(5);
    }

    private static void post(int code) {
        // Each answer is posted as a new BusEvent, with only its code, on the default EventBus.
        EventBus.getDefault().post(new BusEvent(code));
    }
}
