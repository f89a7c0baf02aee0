/*
 * Builds the account screen's profile from a pair holding a profile response and a user-info
 * response. A non-blank Base64 image is decoded and shown, and the advert switch follows the
 * user-info flag. Name, surname and birthday prefer the user-info value, and the other fields come
 * from one source only. The merged ProfileData is then stored on the screen, filled into its
 * fields and saved locally, in that order.
 */
package app.squadron.profile.callbacks

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.appcompat.widget.SwitchCompat
import app.squadron.Network.response.MBUserInfoResponse
import app.squadron.Network.response.ProfileDataResponse
import app.squadron.Storage.models.ProfileData
import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileAccountScreen
import io.reactivex.rxjava3.functions.Consumer

class AccountDataConsumer<AnyData : Any>(val screen: ProfileAccountScreen) : Consumer<AnyData> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(data: AnyData) {
        // The cast is unchecked, so a value that is not a Pair throws ClassCastException here.
        data as Pair<ProfileDataResponse, MBUserInfoResponse>
        val profileData = data.first
        val userData = data.second

        if (userData.userImage.isNotBlank()) {
            val bytes = Base64.decode(userData.userImage, Base64.DEFAULT)
            val photoData = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            screen.showPhoto(photoData)
        }

        val advertSwitch = screen.findViewById<SwitchCompat>(R.id.advert_switch)
        advertSwitch.isChecked = userData.receiveAdverts

        // Если значения в userData нет - берём из profileData
        val name = if (userData.name.isNotEmpty()) userData.name else profileData.name ?: ""
        val surname = if (userData.surname.isNotEmpty()) userData.surname else profileData.surname ?: ""
        // middleName has no fallback, so an empty user-info value stays empty.
        val middleName = userData.middleName

        var birthday = userData.birthday
        // Example: an empty user-info birthday with a null dateOfBirth gives "", while a non-empty
        // user-info birthday is kept unchanged.
        if (birthday.isEmpty()) birthday = profileData.dateOfBirth ?: ""

        val notificationsEmail = profileData.email ?: ""
        val phone = profileData.phone ?: ""

        val loadedProfile = ProfileData(name, surname, middleName, birthday, notificationsEmail, phone)
        // The same instance is stored on the screen, shown, and then followed by the local save.
        screen.savedProfile = loadedProfile
        screen.fillProfileFields(loadedProfile)
        screen.saveProfileLocally()
    }
}
