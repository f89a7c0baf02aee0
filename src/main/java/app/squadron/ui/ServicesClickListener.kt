/*
 * Click handler for the services buttons that opens the screen chosen by the index it was built
 * with. The ServicesScreen it holds serves as both the Intent's context and the activity that
 * starts it.
 */
package app.squadron.ui

import android.content.Intent
import android.view.View
import app.squadron.ui.obrodex.ObroDexScreen
import app.squadron.ui.jalviro.JalviroScreen

class ServicesClickListener(private val index: Int, private val screen: ServicesScreen) :
    View.OnClickListener {
        override fun onClick(v: View?) {
            when (index) {
                0 -> {
                    val intent = Intent(screen, ObroDexScreen::class.java)
                    screen.startActivity(intent)
                }
                1 -> {
                    val intent = Intent(screen, JalviroScreen::class.java)
                    screen.startActivity(intent)
                }
                else -> throw NullPointerException()
            }
        }
    }
