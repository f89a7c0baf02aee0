/*
 * Moves back only. Clicking a header before the current tab clears active and valid on headers
 * from it up to the current one, exclusive, and then selects it. Other clicks are ignored.
 */
package app.obrodex.flow

import app.squadron.ui.obrodex.widgets.ObroDexTabHeader

class TabHeaderSelectListener(
        private val index: Int,
        private val fragment: ObroDexFormFragment) : ObroDexTabHeader.Callback {

    override fun onHeaderClick(it: ObroDexTabHeader) {
        if (index < fragment.currentTabIndex) {
            var num = index
            val currentIndex = fragment.currentTabIndex
            while (num < currentIndex) {
                fragment.tabsHeaders[num].setActive(false)
                fragment.tabsHeaders[num].setValid(false)
                num++
            }
            fragment.selectTab(index)
        }
    }
}
