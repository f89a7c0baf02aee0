/*
 * Handles a tap in the photo source dialog by comparing the chosen label with string resources.
 * Gallery and camera start an activity with request codes 200 and 100, but only when some app
 * resolves the intent. VK starts a login asking for the photos scope. Delete hides the photo view,
 * shows the placeholder, and either removes the local image or sends a null upload, depending on
 * App.demoMode.
 */
package app.squadron.profile.callbacks

import android.content.DialogInterface
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import app.squadron.App
import app.squadron.util.DebugLog
import app.database.SharedPrefsStorage
import app.squadron.dialogs.ImageStorage
import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileAccountScreen
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKScope
import de.hdodenhof.circleimageview.CircleImageView

class PhotoSourceListener(val screen: ProfileAccountScreen, val photoOptions: Array<String>) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // which indexes photoOptions, so the array must list labels in the same order as the
        // dialog shows them.
        val item = photoOptions[which]
        // Matching is by text, so photoOptions must hold the strings from these same resources; a
        // label that matches none of them does nothing.
        if (item == screen.getString(R.string.profile_photo_from_gallery)) {
            val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // Without a resolving activity the tap is silently ignored.
            if (photoPickerIntent.resolveActivity(screen.packageManager) != null) {
                // Codes 200 for gallery and 100 for camera tell the two results apart when they
                // return to the screen.
                screen.startActivityForResult(photoPickerIntent, 200)
            }
        } else if (item == screen.getString(R.string.profile_photo_from_camera)) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent.resolveActivity(screen.packageManager) != null) {
                screen.startActivityForResult(takePictureIntent, 100)
            }
        } else if (item == screen.getString(R.string.profile_photo_from_vk)) {
            val sections = listOf(VKScope.PHOTOS)
            VK.login(screen, sections)
        } else if (item == screen.getString(R.string.profile_delete_photo)) {
            // The local image is deleted only when App.demoMode; inside this block phone is always
            // "demo", so the preferences branch never runs.
            if (App.demoMode) {
                // номер из настроек без "+" ("demo" при App.demoMode)
                val phone = if (App.demoMode) {
                    "demo"
                } else {
                    val sharedPreferences = screen.getSharedPreferences("SETTINGS", 0)
                    val storedPhoneNumber = if (sharedPreferences.contains("NUMBER")) {
                        DebugLog.logDebug("GET DATA: " + sharedPreferences.getString("NUMBER", "null"), SharedPrefsStorage::class.java)
                        sharedPreferences.getString("NUMBER", null)
                    } else {
                        DebugLog.logDebug("NO DATA: NUMBER", SharedPrefsStorage::class.java)
                        null
                    }
                    storedPhoneNumber?.replace("+", "")
                }
                ImageStorage.deleteImage(screen, phone ?: "")
            }
            // The placeholder is shown in every case, but the server is cleared only when
            // App.demoMode is false.
            val circleImageView = screen.findViewById<CircleImageView>(R.id.photo_view)
            // INVISIBLE keeps the photo view's layout space, unlike the GONE used in other photo
            // handling.
            circleImageView.visibility = View.INVISIBLE
            val userPhoto = screen.findViewById<ImageView>(R.id.photo_placeholder)
            userPhoto.visibility = View.VISIBLE
            if (!App.demoMode) {
                screen.uploadPhoto(null)
            }
        }
    }

}
