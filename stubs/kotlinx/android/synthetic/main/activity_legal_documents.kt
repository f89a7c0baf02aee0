// Stands in for the accessors that the Kotlin Android Extensions plugin (no longer available)
// generated in kotlinx.android.synthetic.main.activity_legal_documents:
// each one finds its view of layout/activity_legal_documents.xml by the app's R id.

package kotlinx.android.synthetic.main.activity_legal_documents

import android.app.Activity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import app.squadron.isuzu.R

/**
 * Unlike the plugin, there is no view cache here, and a missing view throws instead of giving
 * null.
 */
val Activity.view_pager: ViewPager2 get() = findViewById<ViewPager2>(R.id.view_pager)!!
val Activity.tab_layout: TabLayout get() = findViewById<TabLayout>(R.id.tab_layout)!!
