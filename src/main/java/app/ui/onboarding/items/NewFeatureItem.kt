/*
 * Holds one new-feature page's title, description and drawable, without Parcelable support.
 */
package app.ui.onboarding.items

import androidx.annotation.DrawableRes

data class NewFeatureItem(
    val title: String,
    val description: String,
    @DrawableRes val drawableRes: Int
)
