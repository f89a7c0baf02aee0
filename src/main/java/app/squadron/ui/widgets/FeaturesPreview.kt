/*
 * Shows NewFeatureItem pages through OnboardingPagesAdapter. Each item is converted to the (title,
 * description, drawable) triple that the adapter reads in that order, and every call installs a
 * new adapter.
 */
package app.squadron.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import app.squadron.ui.widgets.onboarding.OnboardingPagesAdapter
import app.ui.onboarding.items.NewFeatureItem

/**
 * New-features pager: one page per item, with its image, title and description.
 */
class FeaturesPreview(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    fun setItems(items: List<NewFeatureItem>) {
        adapter = OnboardingPagesAdapter(items.map { Triple(it.title, it.description, it.drawableRes) })
    }
}
