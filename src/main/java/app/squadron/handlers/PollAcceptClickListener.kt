/*
 * Handles accepting the poll card in the car list: it removes the entry at index 1 of the screen's
 * carItems, refreshes the adapter and opens PollsScreen with is_rejected set to false.
 */
package app.squadron.handlers

import android.content.Intent
import android.view.View

import app.squadron.ui.CarListScreen
import app.squadron.ui.polls.PollsScreen

class PollAcceptClickListener (val owner: CarListAdapter.PollViewHolder) : View.OnClickListener {

    override fun onClick(view: View?) {
        val screen = owner.adapter.screen as CarListScreen
        screen.carItems.removeAt(1)
        screen.adapter.updateItems(screen.carItems)

        val intent = Intent(screen, PollsScreen::class.java)
        intent.putExtra("is_rejected", false)
        screen.startActivity(intent)
    }
}
