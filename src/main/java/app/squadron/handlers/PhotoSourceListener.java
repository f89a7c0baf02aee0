/*
 * Handles a choice in the profile photo dialog by comparing the chosen label with four string
 * resources. Gallery and camera start an activity for a result from OldProfileScreen, the VK
 * option starts a VK login with photo access, and delete clears the photo both on screen and in
 * storage. items must hold the labels the dialog shows, because n indexes it.
 */
package app.squadron.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import app.squadron.dialogs.ImageStorage;
import app.squadron.isuzu.R;
import app.squadron.ui.OldProfileScreen;
import app.squadron.util.AppUtils;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;

public final class PhotoSourceListener implements DialogInterface.OnClickListener {

    public final OldProfileScreen screen;
    public final CharSequence[] items;
    public PhotoSourceListener(OldProfileScreen screen, CharSequence[] items) {
        this.screen = screen;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        OldProfileScreen screen = this.screen;
        CharSequence[] items = this.items;
        // Matching uses the label text, not the position, so the dialog may list the options in
        // any order or leave some out. A label that matches none of them does nothing.
        String select = items[n].toString();
        if (select.equals(screen.getString(R.string.profile_photo_from_gallery))) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore .Images.Media.EXTERNAL_CONTENT_URI);
            try {
                // The request codes 200 for the gallery and 100 for the camera let the screen tell
                // the two sources apart when results come back.
                screen .startActivityForResult(intent, 200);
            } catch (Exception e) {
                // If no app can handle the intent, startActivityForResult throws
                // ActivityNotFoundException; it is caught here and a toast is shown instead.
                AppUtils.showToast(screen, screen.getString(R.string.something_gone_wrong));
                e.printStackTrace();
            }
        } else if (select.equals(screen.getString(R.string.profile_photo_from_camera))) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try  {
                screen.startActivityForResult(intent, 100);
            } catch (Exception e) {
                AppUtils.showToast(screen, screen.getString(R.string.something_gone_wrong));
                e.printStackTrace();
            }
        } else if (select.equals(screen.getString(R.string.profile_photo_from_vk))) {
            // Получаем фото ВК
            ArrayList vkScopes = new ArrayList();
            vkScopes.add(VKScope.PHOTOS);
            VK.login(screen, vkScopes);
        } else if (select.equals(screen.getString(R.string.profile_delete_photo))) {
            // Clears the photo in memory first and redraws adapter row 0, then deletes the stored
            // image that is keyed by the screen's phone number.
            screen.photoItem.image = null;
            screen.adapter.notifyItemChanged(0);
            ImageStorage.deleteImage(screen, screen.getPhoneNumber());
        }
    }
}
