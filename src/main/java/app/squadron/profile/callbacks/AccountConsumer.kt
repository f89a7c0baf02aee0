/*
 * Success consumer for the profile load: it casts the value to ProfileDataResponse and passes name
 * and surname to the main screen, with empty strings for missing ones.
 */
package app.squadron.profile.callbacks

import app.squadron.Network.response.ProfileDataResponse
import app.squadron.ui.profile.ProfileMainScreen
import io.reactivex.rxjava3.functions.Consumer

/**
 * Shows the name of the loaded profile on the profile main screen.
 */
class AccountConsumer<T>(val screen: ProfileMainScreen) : Consumer<T> {
    override fun accept(value: T) {
        val profileData = value as ProfileDataResponse
        screen.showAccountName(profileData.name ?: "", profileData.surname ?: "")
    }
}
