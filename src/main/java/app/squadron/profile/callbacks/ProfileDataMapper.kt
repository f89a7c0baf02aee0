/*
 * Maps a profile response to the user-info request for the screen's userId, with that request's
 * result mapped through ObroDexFragment built from the profile. The unchecked casts assume the
 * input is a ProfileDataResponse and that R is the returned stream type.
 */
package app.squadron.profile.callbacks

import app.squadron.Network.response.ProfileDataResponse
import app.squadron.ui.profile.ProfileAccountScreen
import io.reactivex.rxjava3.functions.Function

class ProfileDataMapper<T : Any, R : Any>(val screen: ProfileAccountScreen) : Function<T, R> {
    override fun apply(data: T): R {
        val profileData = data as ProfileDataResponse

        @Suppress("UNCHECKED_CAST")
        return screen.userRepository.getUserInfo(screen.userId)
            .map(ObroDexFragment(profileData)) as R
    }
}
