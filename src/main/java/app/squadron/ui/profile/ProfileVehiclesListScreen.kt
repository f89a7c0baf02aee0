/*
 * Lists the user's vehicles through CarListFragment and opens the documents screen for the one
 * chosen. onCreate inserts a header at the top of the container, appends a bottom bar and places a
 * new fragment in host_fragment. Through OnCarSelectedListener, a selection starts
 * ProfileVehicleDocumentsScreen, and an empty list shows the no-data text and hides the fragment's
 * progress bar.
 */
package app.squadron.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.squadron.isuzu.R
import app.squadron.ui.BlockBottom
import app.squadron.ui.BlockHeader
import app.squadron.ui.CarListItem
import app.carlist.ui.CarListFragment

/**
 * Экран Профиль - Мои автомобили
 */
class ProfileVehiclesListScreen : AppCompatActivity(),
        CarListFragment.OnCarSelectedListener
{
    // Assigned in onCreate, so onCarListEmpty depends on that callback arriving after onCreate.
    lateinit var fragment: CarListFragment

    override fun onCarSelected(car: CarListItem)
    {
        startActivity(Intent(this,
                ProfileVehicleDocumentsScreen::class.java).apply {
                    // The key must match the "vehicle" extra that ProfileVehicleDocumentsScreen
                    // reads, or that screen finishes at once.
                    putExtra("vehicle", car)
                })
    }

    override fun onCarListEmpty()
    {
        findViewById<TextView>(R.id.no_data_block).apply {
            text = getString(R.string.profile_no_cars_text)
            visibility = View.VISIBLE
        }

        fragment.hideProgressBar()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_single_fragment)

        BlockHeader(this).also {
            findViewById<LinearLayout>(R.id.container).addView(it, 0)

            it.setHeaderText(getString(R.string.profile_my_vehicles))
            it.setBackButton(false)
        }

        BlockBottom(this, 3).also {
            findViewById<LinearLayout>(R.id.container).addView(it)
        }

        fragment = CarListFragment()
        supportFragmentManager.beginTransaction().also { trans ->
            trans.replace(R.id.host_fragment, fragment)
            trans.commit()
        }
    }
}
