package app.jalviro.callbacks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.squadron.isuzu.R
import app.squadron.ui.jalviro.JalviroScreen

class JalviroErrorFragment : Fragment() {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The retry button only works while the fragment sits in a JalviroScreen; with no activity
        // attached the click does nothing.
        requireView().findViewById<Button>(R.id.send_button).setOnClickListener {
            (activity as JalviroScreen?)?.sendRequest()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_jalviro_error, container, false)
    }
}
