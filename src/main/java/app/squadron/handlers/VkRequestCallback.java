/*
 * VK API callback for the profile screen. On success it starts a PhotoDownloadTask for the user's
 * photo, but only if the screen is not finishing and the photo value is not empty. Both success
 * and failure are logged.
 */
package app.squadron.handlers;

import app.vk.users.model.VKUser;

import app.squadron.util.DebugLog;
import app.squadron.ui.OldProfileScreen;

import com.vk.api.sdk.VKApiCallback;

public class VkRequestCallback implements VKApiCallback {
    public final OldProfileScreen screen;

    public VkRequestCallback(OldProfileScreen screen) {
        this.screen = screen;
    }

    @Override
    public void success(Object result) {
        VKUser user = (VKUser) result;

        // Skipping a finishing screen avoids starting a download for an activity that is closing.
        if (!screen.isFinishing() && !user.getPhoto().isEmpty()) {
            screen.new PhotoDownloadTask().execute(new String[]{user.getPhoto()});
        }

        DebugLog.logDebug("VkRequestSuccess  " + user.toString(), VkRequestCallback.class);

    }

    @Override
    public void fail(Exception error) {
        DebugLog.logDebug("VkRequestFail  " + error.getMessage(), VkRequestCallback.class);
    }
}
