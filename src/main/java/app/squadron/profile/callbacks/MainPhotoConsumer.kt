/*
 * Updates the main profile screen's photo area from a user-info response. A non-blank Base64 image
 * is decoded into the circular photo view, the placeholder is hidden and the photo view made
 * visible. Otherwise the photo view is hidden and the placeholder shown, so exactly one of the two
 * is visible after each call.
 */
package app.squadron.profile.callbacks

import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.widget.ImageView
import app.squadron.Network.response.MBUserInfoResponse
import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileMainScreen
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.rxjava3.functions.Consumer

class MainPhotoConsumer<T>(val screen: ProfileMainScreen) : Consumer<T> {

    override fun accept(photo: T) {
        // The cast is unchecked, so any other value type throws ClassCastException here.
        val profileInfo = photo as MBUserInfoResponse
        if (profileInfo.userImage.isNotBlank()) {
            val photoBytes = Base64.decode(profileInfo.userImage, Base64.DEFAULT)
            val photoData = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.size)
            val circleImageView = screen.findViewById<CircleImageView>(R.id.photo_view)
            circleImageView.setImageBitmap(photoData)
            val userPhoto = screen.findViewById<ImageView>(R.id.photo_placeholder)
            userPhoto.visibility = View.GONE
            // This looks up the same id as above, so both references are the same view.
            val circleImageView2 = screen.findViewById<CircleImageView>(R.id.photo_view)
            circleImageView2.visibility = View.VISIBLE
        } else {
            // A blank image string, including one made only of whitespace, takes this branch.
            val circleImageView3 = screen.findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.photo_view)
            circleImageView3.visibility = View.GONE
            val photoPlaceholder = screen.findViewById<ImageView>(R.id.photo_placeholder)
            photoPlaceholder.visibility = View.VISIBLE
        }
    }

}
