/*
 * Onboarding turns BoardingItems into (title, description, drawable) triples, and
 * OnboardingPagesAdapter builds one vertical, centred page per triple when the ViewPager asks for
 * it. Pages are created in instantiateItem and removed in destroyItem, with the page view itself
 * serving as the key.
 */
package app.squadron.ui.widgets.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.onboarding.items.BoardingItem

/**
 * Onboarding pager: one page per item, with its image, title and description.
 */
class Onboarding(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    fun setItems(items: List<BoardingItem>) {
        adapter = OnboardingPagesAdapter(items.map { Triple(it.title, it.description, it.drawableRes) })
    }
}

/**
 * Pages of title, description and drawable, built in code.
 */
class OnboardingPagesAdapter(private val pages: List<Triple<String, String, Int>>) : PagerAdapter() {

    override fun getCount(): Int = pages.size

    /**
     * The key that instantiateItem returns is the page view, so identity is the whole test.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val (title, description, drawableRes) = pages[position]
        val page = LinearLayout(container.context)
        page.orientation = LinearLayout.VERTICAL
        page.gravity = Gravity.CENTER
        // The page stacks the image, then the title, then the description, from top to bottom.
        page.addView(ImageView(container.context).apply { setImageResource(drawableRes) })
        page.addView(TextView(container.context).apply { text = title; gravity = Gravity.CENTER })
        page.addView(TextView(container.context).apply { text = description; gravity = Gravity.CENTER })
        // The adapter must add the page to the container itself, as the PagerAdapter contract
        // leaves that to it.
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
