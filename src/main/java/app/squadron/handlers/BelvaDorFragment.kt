/*
 * Hosts a DayBelvaDorFragment in a plain FrameLayout with a generated id. It then either shows
 * fixed demo marks or sends a marks request whose callbacks land in this fragment. A parsed reply
 * becomes a score plus the points lost per row. A missing, non-200 or failed reply shows the
 * no-data state, and destroying the view cancels the request.
 */
package app.squadron.handlers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.belvador.report.DayBelvaDorFragment
import app.squadron.App
import app.squadron.Network.response.BelvaDorReportResponseMarks
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.squadron.ui.history.models.DayBelvaDor
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.math.BigDecimal

/**
 * Driving style tab of TabsScreen: the vehicle's driving style marks (GET
 * /api/v1/driving-style/vehicles/{vehicleId}/marks), shown by a DayBelvaDorFragment. The score is
 * 100 plus the marks of starts, accelerations, braking, turns and barriers, clamped to 0..100, as
 * for a day of the history; each row shows the points its mark takes off. Demo mode scores 100.
 */
class BelvaDorFragment : Fragment(), Callback<String> {
    private val marksFragment = DayBelvaDorFragment()
    private var call: Call<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The generated id gives the child transaction a container. commit is asynchronous, so the
        // child may not have its view yet when a reply arrives; showNoData checks for that case.
        childFragmentManager.beginTransaction().replace(view.id, marksFragment).commit()
        if (App.demoMode) {
            marksFragment.setMarks(DayBelvaDor(100.0, 0, 0, 0, 0, 0))
        } else {
            call = ApiClient.getRetrofit(0).create(ApiService::class.java).getBelvaDorMarks(App.vehicleId)
                .also { it.enqueue(this) }
        }
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        val marks = response.body()?.takeIf { response.code() == 200 }
            ?.let { Gson().fromJson(it, BelvaDorReportResponseMarks::class.java) }
        if (marks == null) {
            showNoData()
            return
        }
        val parts = listOf(marks.incorrectStarts, marks.aggressiveAccelerations, marks.aggressiveBraking,
            marks.aggressiveTurns, marks.barriers).map { it ?: BigDecimal.ZERO }
        // For example, marks of -3, -2, 0, -1 and -4 give 100 - 10 = 90. Marks that sum below -100
        // clamp to 0, and a positive sum clamps to 100.
        val score = parts.fold(BigDecimal(100)) { sum, mark -> sum.add(mark) }.toDouble().coerceIn(0.0, 100.0)
        // Lost points drop any fraction, so a mark of -2.7 shows as 2.
        val lost = parts.map { it.abs().toInt() }
        marksFragment.setMarks(DayBelvaDor(score, lost[0], lost[1], lost[2], lost[3], lost[4]))
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        t.printStackTrace()
        // A cancel from onDestroyView also reaches onFailure. It is skipped so that nothing
        // updates a view that is gone.
        if (!call.isCanceled) showNoData()
    }

    private fun showNoData() {
        marksFragment.hasPendingMarks = true
        if (marksFragment.view != null) marksFragment.drivingBubble.showNoData()
    }

    override fun onDestroyView() {
        call?.cancel()
        super.onDestroyView()
    }
}
