/*
 * Supplies two pager pages, each a DocumentFragment told through the arg_document_type argument
 * which document to show.
 */
package app.squadron.ui.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.squadron.isuzu.R
import app.squadron.handlers.DocumentFragment

class DocumentsPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /**
     * Holds two title resources, matching the fixed page count of two.
     */
    val titles = listOf(R.string.confirm_text_title, R.string.user_terms_title)

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        // Position 1 gets document type 1, and every other position, in practice 0, gets type 0.
        return if (position == 1) {
            DocumentFragment().apply {
                arguments = Bundle().apply {
                    putInt("arg_document_type", 1)
                }
            }
        } else {
            DocumentFragment().apply {
                arguments = Bundle().apply {
                    putInt("arg_document_type", 0)
                }
            }
        }
    }
}
