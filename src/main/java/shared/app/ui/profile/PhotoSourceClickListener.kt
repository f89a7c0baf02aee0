/*
 * Maps the tapped row to its label and compares that label with the gallery and camera strings.
 * The match chooses an intent and a request code, which are then started for a result.
 */
package shared.app.ui.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.provider.MediaStore
import app.squadron.isuzu.R

/**
 * The photo source chosen for a vehicle document, told by its label in [items]: the gallery
 * (request 200) or the camera (request 100) is opened from the dialog's activity.
 */
class PhotoSourceClickListener(val items: Array<String>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        var context = (dialog as AlertDialog).context
        // The dialog's context may be a wrapper around the activity. Unwrapping stops at the first
        // Activity, and a context that is neither an Activity nor a wrapper ends the tap.
        while (context !is Activity && context is ContextWrapper) context = context.baseContext
        val activity = context as? Activity ?: return
        val intent = when (items[which]) {
            activity.getString(R.string.profile_photo_from_gallery) ->
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI) to 200
            activity.getString(R.string.profile_photo_from_camera) -> Intent(MediaStore.ACTION_IMAGE_CAPTURE) to 100
            else -> return
        }
        // Without an app that can handle the intent nothing is started, so no
        // ActivityNotFoundException can arise.
        if (intent.first.resolveActivity(activity.packageManager) != null) {
            activity.startActivityForResult(intent.first, intent.second)
        }
    }
}
