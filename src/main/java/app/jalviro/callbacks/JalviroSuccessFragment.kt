package app.jalviro.callbacks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.squadron.isuzu.R
import app.squadron.ui.jalviro.JalviroScreen

class JalviroSuccessFragment : Fragment() {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The return button closes the whole JalviroScreen, not just this fragment; without an
        // attached activity the click does nothing.
        requireView().findViewById<Button>(R.id.return_button).setOnClickListener {
            (activity as JalviroScreen?)?.finish()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_jalviro_success, container, false)
    }
}
