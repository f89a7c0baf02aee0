/*
 * Supplies the two tabs of a ViewPager2: the subscriptions list at position 0 and the payment
 * history at position 1, with tabTitles holding their labels in the same order. Both fragments are
 * created once, and createFragment returns those same instances. When firstTabRecreating is set,
 * the first page's id becomes NO_ID, so the pager treats it as a different item, and containsItem
 * accepts that id.
 */
package app.subscriptions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.squadron.isuzu.R

import app.squadron.subscriptions.list.SubscriptionHistoryFragment
import app.squadron.subscriptions.list.SubscriptionsListFragment

internal class SubscriptionPagerAdapter(activity : FragmentActivity) : FragmentStateAdapter(activity) {

    val tabTitles = listOf(R.string.subscriptions_list_tab, R.string.subscriptions_history_tab)

    var listFragment: Fragment = SubscriptionsListFragment()
    private var historyFragment: Fragment = SubscriptionHistoryFragment()

    var firstTabRecreating: Boolean = false

    override fun getItemCount() = 2

    override fun createFragment(position: Int) = if (position == 1) historyFragment
        else listFragment

    override fun getItemId(position: Int): Long {
        if (position == 0 && firstTabRecreating) return RecyclerView.NO_ID
        return position.toLong()
    }

    /**
     * Matches getItemId: while the first tab is recreated, NO_ID names a page, so the pager keeps
     * the fragment it holds.
     */
    override fun containsItem(itemId: Long) =
        itemId == RecyclerView.NO_ID && firstTabRecreating || itemId in 0 until itemCount
}
