/*
 * Shows a full-screen dialog that lists the vehicles it was built with, read back from its
 * arguments. The calls run in lifecycle order: onCreate sets the style, onCreateView inflates the
 * layout, onViewCreated sets up the list and fills it, and onStart stretches the window. The close
 * button dismisses the dialog.
 */
package app.subscriptions.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.squadron.isuzu.R
import app.subscriptions.VehicleDialogAdapter
import app.subscriptions.model.SubscriptionsListItem

/**
 * The vehicle list given to the constructor is kept in the arguments, so the framework can
 * recreate this dialog, through the no-argument constructor, with its data after process death or
 * configuration change.
 */
class SubscriptionsVehiclesDialog() : DialogFragment() {

    constructor(vehicles: List<SubscriptionsListItem>) : this() {
        // The list is copied into an ArrayList because putSerializable needs a Serializable value
        // and the List interface is not one; the key must match the one the getter below reads.
        arguments = Bundle().apply { putSerializable("vehicles", ArrayList(vehicles)) }
    }

    /**
     * The getter reads and casts the arguments again on every access, so the line that submits the
     * list reads the bundle twice.
     */
    @Suppress("UNCHECKED_CAST")
    private val vehicles get() = arguments?.getSerializable("vehicles") as List<SubscriptionsListItem>

    private val adapter = VehicleDialogAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            // The qualified receiver is needed because inside apply a bare context would be the
            // RecyclerView's own.
            layoutManager = LinearLayoutManager(this@SubscriptionsVehiclesDialog.context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(this@SubscriptionsVehiclesDialog.context, LinearLayoutManager.VERTICAL))
            // A bare adapter here would name the RecyclerView's property, so the fragment's field
            // is named explicitly.
            adapter = this@SubscriptionsVehiclesDialog.adapter
        }
        // Both the new vehicles and the adapter's current items go to the diff callback, so the
        // adapter can compare the old list with the new one.
        adapter.submitWithDiff(vehicles, VehicleDialogAdapter.VehicleDiffCallback(vehicles, adapter.items))

        view.findViewById<TextView>(R.id.close_button).setOnClickListener {
            dialog?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.dialog_subscriptions_vehicles, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The window exists once the dialog starts, so the layout is set here to fill the screen
        // in both directions.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }
}
