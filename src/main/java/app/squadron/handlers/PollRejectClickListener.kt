/*
 * Handles declining the poll card. It saves 1 under POLLS_SHOWN_VERSION in shared preferences,
 * removes the entry at index 1 of the screen's carItems and refreshes the adapter. It still opens
 * PollsScreen, with is_rejected set to true.
 */
package app.squadron.handlers

import android.content.Intent
import android.view.View

import app.database.SharedPrefsStorage
import app.database.SettingsManager
import app.squadron.App
import app.squadron.ui.CarListScreen
import app.squadron.ui.polls.PollsScreen

class PollRejectClickListener (val owner: CarListAdapter.PollViewHolder) : View.OnClickListener {

    override fun onClick(view: View?) {
        val screen = owner.adapter.screen as CarListScreen
        val settings = SettingsManager(SharedPrefsStorage(App.getAppContext()))
        settings.storage.saveInt(1, "POLLS_SHOWN_VERSION")

        screen.carItems.removeAt(1)
        screen.adapter.updateItems(screen.carItems)

        val intent = Intent(screen, PollsScreen::class.java)
        intent.putExtra("is_rejected", true)
        screen.startActivity(intent)
    }
}
