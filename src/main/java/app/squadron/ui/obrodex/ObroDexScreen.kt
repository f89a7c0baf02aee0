/*
 * Runs the ObroDex flow in one activity, and every screen in it goes into host_fragment. It opens
 * on a CarListFragment. The chosen car, or an empty CarListItem when the list is empty, is passed
 * as "arg_vehicle" to the form fragment. onBackPressed decides where back leads from the type of
 * the current fragment. A permission result is passed on to the form's location request. The
 * calculate and create requests are public nullable fields that start as null.
 */
package app.squadron.ui.obrodex

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.squadron.Network.request.RenessansCalculateRequest
import app.squadron.Network.request.RenessansCreateRequest
import app.squadron.isuzu.R
import app.squadron.ui.BlockBottom
import app.squadron.ui.BlockHeader
import app.squadron.ui.CarListItem
import app.squadron.ui.ServicesScreen
import app.squadron.handlers.Refreshable
import app.carlist.ui.CarListFragment
import app.obrodex.flow.Activatable
import app.obrodex.flow.ApiHolder
import app.obrodex.flow.ObroDexFormFragment as EOsagoFragment
import app.obrodex.flow.ObroDexSuccessFragment
import app.obrodex.flow.PolicyPreviewFragment
import app.obrodex.format.StringFormatter

class ObroDexScreen : AppCompatActivity(), Refreshable, CarListFragment.OnCarSelectedListener {
  var calculateRequest: RenessansCalculateRequest? = null
  var createRequest: RenessansCreateRequest? = null

  override fun onCarSelected(car: CarListItem) {
    with(supportFragmentManager.beginTransaction()) {
      val f: Fragment = EOsagoFragment()
      val args = Bundle()
      args.putSerializable("arg_vehicle", car)
      f.arguments = args
      replace(R.id.host_fragment, f)
      // Puts this transaction on the back stack, so a later popBackStack() in onBackPressed brings
      // the car list back.
      addToBackStack("CarList")
      commit()
    }
  }

  /**
   * Unlike onCarSelected, this transaction is not put on the back stack. With no entries,
   * backStackEntryCount is 0 and back from the form closes the activity.
   */
  override fun onCarListEmpty() {
    val transaction = supportFragmentManager.beginTransaction()
    val car = CarListItem()
    val f: Fragment = EOsagoFragment()
    val args = Bundle()
    args.putSerializable("arg_vehicle", car)
    f.arguments = args
    transaction.replace(R.id.host_fragment, f)
    transaction.commit()
  }

  /**
   * Goes through the same routing as back, so an inactive Activatable fragment blocks refresh too.
   */
  override fun refresh() {
    onBackPressed()
  }

  override fun onBackPressed() {
    val fragmentManager = supportFragmentManager
    val currentFragment = fragmentManager.findFragmentById(R.id.host_fragment)
    // An Activatable fragment that reports itself inactive absorbs the back press, so nothing is
    // popped and the activity stays open.
    if (currentFragment is Activatable && (currentFragment as Activatable).isActive.not()) {
      return
    } else {
      if (fragmentManager.backStackEntryCount > 0) {
        if (currentFragment is ApiHolder || currentFragment is PolicyPreviewFragment) {
          // Return to the calculation form, removing it from the back stack as well
          fragmentManager.popBackStack("CalcForm", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else if (currentFragment is ObroDexSuccessFragment) {
          // From the success screen, back leaves the flow for ServicesScreen and finishes this
          // activity, so it cannot be reached again with back.
          startActivity(Intent(this, ServicesScreen::class.java))
          finish()
        } else {
          fragmentManager.popBackStack()
        }
      } else {
        // With an empty back stack, the default behaviour finishes the activity.
        super.onBackPressed()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_single_fragment)
    val header = BlockHeader(this)
    findViewById<LinearLayout>(R.id.container).addView(header, 0)
    header.headerText = getString(R.string.services_obrodex_title)
    header.setBackButton(true)

    // Skipped on recreation, where the fragment manager restores the fragment that was last shown.
    if (savedInstanceState == null) {
      val transaction = supportFragmentManager.beginTransaction()
      val f = CarListFragment()
      transaction.replace(R.id.host_fragment, f)
      transaction.commit()
    }
    val footer = BlockBottom(this, 3)
    findViewById<LinearLayout>(R.id.container).addView(footer)
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    when (requestCode) {
      // Only code 100 is handled. A location request is made only if the first permission was
      // granted and the form is still the current fragment.
      100 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        val fragmentManager = supportFragmentManager
        val currentFragment = fragmentManager.findFragmentById(R.id.host_fragment)
        if (currentFragment is EOsagoFragment) {
          currentFragment.requestCurrentLocation()
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    StringFormatter.trackClassName(ObroDexScreen::class.java, "this.javaClass.simpleName", "RenessansObroDex")
  }
}
