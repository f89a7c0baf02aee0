/*
 * Shows the user's allowed cars in a list and passes taps and an empty result to the host
 * activity. onViewCreated fills the adapter from a local database first. In demo mode that is the
 * bundled asset database. Otherwise it is the saved "car_list" cache, and a server request also
 * starts whose CarsResponseConsumer later replaces cars and the adapter items.
 */
package app.carlist.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.squadron.App
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.squadron.isuzu.R
import app.squadron.ui.CarListItem
import app.squadron.ui.adapters.CarListAdapter
import app.squadron.util.AppUtils
import app.database.AssetDatabase
import app.database.DatabaseSaveHelper

class CarListFragment : Fragment(), CarListAdapter.OnCarClickListener {

    interface OnCarSelectedListener {
        fun onCarSelected(item: CarListItem)

        fun onCarListEmpty()
    }

    /**
     * The list the adapter shows; it is set here from local data and set again by
     * CarsResponseConsumer when the server answers.
     */
    var cars = listOf<CarListItem>()
    val adapter = CarListAdapter(this)
    lateinit var retrofitServices: ApiService
    /**
     * Holds the network subscription so it can be cleared when the fragment's view is destroyed.
     */
    val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The service is created in onCreate so it exists before onViewCreated subscribes to it.
        retrofitServices = ApiClient.getRetrofit(0, true, true).create(ApiService::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_car_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = adapter

        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        // When App.demoMode, only the bundled asset database is read and no server request is made.
        if (App.demoMode) {
            val db = AssetDatabase(requireContext())
            cars = db.loadCarList()
                .filter { AppUtils.isModelAllowed(context, it.carName) }
            db.close()
            hideProgressBar()
        } else {
            val dbh = DatabaseSaveHelper(requireContext(), "car_list")
            // Cached cars show at once while the request runs; they pass the same isModelAllowed
            // filter as server data.
            cars = dbh.loadCarItems().filter { AppUtils.isModelAllowed(context, it.carName) }
            dbh.close()

            // With an empty cache the bar stays visible until the server result arrives. In demo
            // mode the bar is hidden even for an empty list, and onCarListEmpty is not called.
            if (cars.isNotEmpty()) {
                hideProgressBar()
            }

            // Load the car list from the server in the background and handle it on the main thread
            disposables.add(
                retrofitServices.carsList
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(CarsResponseConsumer(this), CarListErrorConsumer<Throwable>(this))
            )
        }

        // This runs before the server callback, which is posted to the main thread, so the local
        // list shows first and the response then overwrites it.
        adapter.items = cars
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the pending request when the view is destroyed so its callbacks do not touch a
        // fragment whose view is gone.
        disposables.clear()
    }

    /**
     * A tap is forwarded only if the host activity implements OnCarSelectedListener; otherwise it
     * is dropped.
     */
    override fun onCarSelected(item: CarListItem) {
        (activity as? OnCarSelectedListener)?.onCarSelected(item)
    }

    fun hideProgressBar() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar)
            .visibility = View.GONE
    }
}
