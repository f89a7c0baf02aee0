// Stand-in for the VK Android SDK entry point (com.vk.api.sdk.VK). Sign-in and API calls reach no
// VK server: login() asks for a result with an AUTH_ACTION intent, which a run or test answers with
// RESULT_OK and the extras "access_token" and "user_id" (or any other result for a failure);
// execute() hands the request to VK.api, which the run or test sets to answer VK API methods.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class VK {
    public static final String AUTH_ACTION = "com.vk.api.sdk.AUTH";
    public static final int AUTH_REQUEST_CODE = 282;

    /** Answers a VK API method call with its JSON response. */
    public interface Api {
        JSONObject call(String method, Map<String, String> params, VKAccessToken token) throws Exception;
    }

    /** Who answers VK API calls here; with none, calls fail. */
    public static Api api;
    /**
     * The token lives only in this static field and is lost when the process ends, so execute
     * fails until the next login; the VK SDK keeps its token in storage across restarts.
     */
    private static VKAccessToken token;

    private VK() {}

    public static void login(Activity activity, Collection<VKScope> scopes) {
        ArrayList<String> names = new ArrayList<>();
        for (VKScope scope : scopes) names.add(scope.name().toLowerCase());
        activity.startActivityForResult(new Intent(AUTH_ACTION).putStringArrayListExtra("scopes", names),
                AUTH_REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != AUTH_REQUEST_CODE) return false;
        String accessToken = data != null ? data.getStringExtra("access_token") : null;
        if (resultCode == Activity.RESULT_OK && accessToken != null) {
            token = new VKAccessToken(data.getIntExtra("user_id", 0), accessToken);
            callback.onLogin(token);
        } else {
            callback.onLoginFailed(data != null ? data.getIntExtra("error_code", 1) : 1);
        }
        return true;
    }

    public static <T> void execute(VKRequest<T> request, VKApiCallback<? super T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                if (api == null || token == null) throw new VKApiException("VK API is not available");
                T result = request.parse(api.call(request.method, request.params, token));
                main.post(() -> callback.success(result));
            } catch (Exception e) {
                main.post(() -> callback.fail(e));
            }
        }).start();
    }
}
