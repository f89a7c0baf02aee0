/*
 * Supplies three history pages to a ViewPager2. titleIds fixes the page count and order, and
 * createFragment hands back one of three fragments created together with the adapter.
 */
package app.squadron.ui.history.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.belvador.report.DayBelvaDorFragment
import app.belvador.report.HistoryMainFragment
import app.belvador.report.HistoryRouteFragment
import app.squadron.isuzu.R

class HistoryPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    val titleIds = listOf(
            R.string.history_main,
            R.string.history_route,
            R.string.history_driving_style
    )

    val mainFragment = HistoryMainFragment()
    val routeFragment = HistoryRouteFragment()
    val belvaDorFragment = DayBelvaDorFragment()

    /**
     * Positions outside 0..2 fall back to the main page. Each position returns the same stored
     * instance rather than a new fragment.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> mainFragment
            1 -> routeFragment
            2 -> belvaDorFragment
            else -> mainFragment
        }
    }

    override fun getItemCount(): Int = titleIds.size
}
