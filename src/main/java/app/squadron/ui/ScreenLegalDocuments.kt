/*
 * Shows the legal documents screen: a header with a fixed title and no back button, a bottom
 * navigation block, and a swipeable pager whose pages come from DocumentsPagerAdapter.
 * TabLayoutMediator keeps the tab strip and the pager in step and labels each tab by resolving the
 * adapter's string resource ids in titles.
 */
package app.squadron.ui

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.squadron.ui.adapters.DocumentsPagerAdapter
import app.squadron.isuzu.R
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_legal_documents.*

class ScreenLegalDocuments : AppCompatActivity() {

    private lateinit var pagerAdapter: DocumentsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal_documents)

        val blockHeader = BlockHeader(this)
        val headerContainer = findViewById<FrameLayout>(R.id.appbar_container)
        // Index 0 puts the header before the container's other children.
        headerContainer.addView(blockHeader, 0)
        blockHeader.setHeaderText(getString(R.string.more_term_of_use))
        blockHeader.setBackButton(false)

        val bottomNav = BlockBottom(this, 3)
        val bottomNavContainer = findViewById<FrameLayout>(R.id.bottom_nav_container)
        bottomNavContainer.addView(bottomNav)

        pagerAdapter = DocumentsPagerAdapter(this)
        view_pager.adapter = pagerAdapter
        // Up to two pages on each side of the visible one stay created, so neighbouring documents
        // are not rebuilt on each swipe.
        view_pager.offscreenPageLimit = 2
        // attach needs the adapter set above; it builds one tab per adapter item.
        TabLayoutMediator(tab_layout, view_pager) { tab, position ->
            tab.text = getString(pagerAdapter.titles[position])
        }.attach()
    }
}
