/*
 * Runs a two-step picker in a dialog: the first list shows the keys of a brand-to-models map, and
 * tapping one stores it as the brand so the list redraws with that brand's models. Tapping a model
 * then reports brand and model to the listener and closes the dialog. The map comes from the
 * arguments in onCreate or later through the public setter, and a progress bar stands in while it
 * is null or empty. Redrawing works only once the dialog exists and is showing, so onCreate must
 * build the adapter before onCreateDialog binds it, and onResume triggers the first redraw.
 */
package app.obrodex.carpicker

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.obrodex.ui.adapters.CarModelAdapter
import app.obrodex.ui.adapters.CarModelAdapter.CarModelSelectionListener
import app.squadron.isuzu.R

class CarModelDialog : DialogFragment(), CarModelSelectionListener {

	interface CarModelChosenListener {
		fun onModelChosen(mark: String, model: String)
	}

	object NoOpDismissListener: DialogInterface.OnClickListener {
		override fun onClick(dialog: DialogInterface?, which: Int) {}
	}

	/**
	 * Null means the brand list is shown; every assignment redraws at once.
	 */
	private var brand: String? = null
		set(value) {
			field = value
			refreshContent()
		}

	/**
	 * Callers may set this after the dialog is shown to replace the loader with the list.
	 */
	var marksAndModels: Map<String, List<String>>? = null
		set(value) {
			field = value
			refreshContent()
		}

	private lateinit var title: String

	lateinit var adapter: CarModelAdapter
		private set
	private lateinit var recyclerView: RecyclerView
	private lateinit var loader: ProgressBar

	var listener: CarModelChosenListener? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		arguments?.let {
			if (it.containsKey(ARG_MARKS_AND_MODELS)) {
				@Suppress("DEPRECATION", "UNCHECKED_CAST")
				val data = it.getSerializable(ARG_MARKS_AND_MODELS) as HashMap<String, List<String>>
				// The setter's redraw does nothing here because no dialog exists yet; onResume
				// draws it.
				marksAndModels = data
			}
			title = it.getString(ARG_TITLE) ?: ""
		}
		adapter = CarModelAdapter(this)
	}

	// The first pick chooses the brand, the second one the model of that brand
	override fun onCarModelSelected(model: String) {
		val brand = brand
		if (brand == null) {
			this.brand = model
		} else {
			listener?.onModelChosen(brand, model)
			// dismiss returns Unit, so the run block fires only when there is no dialog, and then
			// the pick is stored as the brand.
			dialog?.dismiss() ?: run { this.brand = model }
		}
	}

	fun refreshContent() {
		dialog?.run {
			// The lateinit views are assigned in onCreateDialog, so this guard keeps them from
			// being read too early.
			if (isShowing) {
				
				val sourceMap = marksAndModels
				if (sourceMap.isNullOrEmpty()) {
					recyclerView.visibility = View.GONE
					loader.visibility =  View.VISIBLE
				} else {
					val brand = brand
					// Models of the chosen brand, otherwise the list of brands
					val listItems = brand?.let { sourceMap[it] } ?: sourceMap.keys.toList()
					adapter.apply {
						// Icons are shown only in the brand list.
						drawablesEnabled = brand.isNullOrEmpty()
						items = listItems.sorted()
						notifyDataSetChanged()
					}
					loader.visibility =  View.GONE
					recyclerView.visibility = View.VISIBLE
				}
			}
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val view = LayoutInflater.from(context).inflate(R.layout.dialog_obrodex_car_model, null) as ViewGroup
		recyclerView = view.findViewById(R.id.recycler_view)
		loader = view.findViewById(R.id.progress_bar)
		recyclerView.layoutManager = LinearLayoutManager(context)
		recyclerView.adapter = adapter

		// AlertDialog closes itself when a button is clicked, so the cancel listener needs no
		// body.
		return AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom)
			.setTitle(title)
			.setView(view)
			.setNegativeButton(R.string.button_cancel, NoOpDismissListener)
			.create()
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onResume() {
		super.onResume()
		refreshContent()
	}

	companion object {
		const val ARG_MARKS_AND_MODELS = "arg_marks_and_models"
		const val ARG_TITLE = "arg_title"
		const val TAG = "carPicker"
	}

}
