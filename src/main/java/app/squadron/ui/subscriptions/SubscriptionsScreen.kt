/*
 * Hosts a two-page ViewPager2 whose tab labels come from the pager adapter's tabTitles.
 * selectedIds and setRefreshEnabled are state and a control that the activity holds on behalf of
 * its pages.
 */
package app.squadron.ui.subscriptions

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.squadron.isuzu.R
import app.subscriptions.SubscriptionPagerAdapter
import com.google.android.material.tabs.TabLayoutMediator

/**
 * The subscriptions of the user's vehicles (from ScreenMore): the vehicles' list and the payment
 * history on two tabs. The selection is kept here, so that it outlives the list fragment.
 */
class SubscriptionsScreen : AppCompatActivity() {

    /**
     * Starts empty and is a var, so it can be replaced as well as changed in place.
     */
    var selectedIds: MutableSet<String> = mutableSetOf()
    internal lateinit var pagerAdapter: SubscriptionPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscriptions)
        pagerAdapter = SubscriptionPagerAdapter(this)
        val pager = findViewById<ViewPager2>(R.id.view_pager)
        pager.adapter = pagerAdapter
        // The adapter must be set before attach, as TabLayoutMediator refuses a pager without one.
        // attach then calls this lambda for each tab position to get its title.
        TabLayoutMediator(findViewById(R.id.tab_layout), pager) { tab, position ->
            tab.text = getString(pagerAdapter.tabTitles[position])
        }.attach()
    }

    /** Pull-to-refresh of the vehicles' list, while that list is shown. */
    fun setRefreshEnabled(enabled: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = enabled
    }
}
