package app.squadron.Storage.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so a whole profile can travel in an Intent or Bundle; every field is a plain string,
 * including the birthday.
 */
@Parcelize
data class ProfileData(
    val name: String,
    val surname: String,
    val middleName: String,
    val birthday: String,
    val email: String,
    val phone: String): Parcelable
