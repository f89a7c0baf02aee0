/*
 * Handles the VK user request result. If the screen is not finishing and the user has a non-empty
 * photo URL, it downloads the image, scales it with the screen and uploads it. Both success and
 * failure are logged.
 */
package app.squadron.profile.callbacks

import android.graphics.BitmapFactory
import app.squadron.util.DebugLog
import app.squadron.ui.profile.ProfileAccountScreen
import app.vk.users.model.VKUser
import com.vk.api.sdk.VKApiCallback
import java.net.URL

class VkPhotoCallback(val profileScreen: ProfileAccountScreen) : VKApiCallback<Any?> {

    override fun success(data: Any?) {
        val user = data as VKUser?
        if (!profileScreen.isFinishing) {
            if (user != null) {
                val photoUrl = user.photo
                if (photoUrl != null) {
                    if (photoUrl.isNotEmpty()) {
                        // decodeStream reads the whole image from the URL stream, on whichever
                        // thread calls success.
                        val bitmap = BitmapFactory.decodeStream(URL(photoUrl).openStream())
                        val data_ = profileScreen.scalePhoto(bitmap)
                        profileScreen.uploadPhoto(data_)
                    }
                }
            }
        }
        // This is logged in every case, including a finishing screen, a null user or a missing
        // photo.
        DebugLog.logDebug("VkRequestSuccess  $user", VkPhotoCallback::class.java)
    }

    override fun fail(error: Exception) {
        DebugLog.logDebug("VkRequestFail  " + error.message, VkPhotoCallback::class.java)
    }
}
