/*
 * Combines the profile data it was built with and each user info it receives into a Pair, profile
 * first; it holds no other state.
 */
package app.squadron.profile.callbacks

import app.squadron.Network.response.MBUserInfoResponse
import app.squadron.Network.response.ProfileDataResponse
import io.reactivex.rxjava3.functions.Function

/**
 * Pairs the profile read first with the user info that ProfileDataMapper loads after it, in the
 * order AccountDataConsumer reads them.
 */
class ObroDexFragment(val profileData: ProfileDataResponse) :
    Function<MBUserInfoResponse, Pair<ProfileDataResponse, MBUserInfoResponse>> {
    override fun apply(userInfo: MBUserInfoResponse) = Pair(profileData, userInfo)
}
