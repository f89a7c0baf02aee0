/*
 * Lists FAQ entries as accordion rows, where tapping a question opens or closes its answer and
 * flips the arrow drawable to match. The open state lives only in the views, so binding resets
 * each row to collapsed.
 */
package app.squadron.ui.adapters

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.squadron.isuzu.R
import app.ui.onboarding.items.FaqQuestion

class FaqAdapter : RecyclerView.Adapter<FaqAdapter.FaqViewHolder>() {

    var items: List<FaqQuestion> = listOf()

    override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
        val item = items[position]
        holder.apply {
            questionView.text = item.question
            answerView.text = item.answer
            // Recycled holders may still show an expanded answer, so every bind collapses it and
            // resets the down arrow. An expanded row scrolled off and back comes back closed.
            answerView.visibility = View.GONE
            // Makes links inside the answer text respond to taps.
            answerView.movementMethod = LinkMovementMethod.getInstance()
            questionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_24dp_black, 0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_faq_question, parent, false)
                .let { FaqViewHolder(it) }
    }

    override fun getItemCount(): Int = items.size

    inner class FaqViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val questionView: TextView
        val answerView: TextView

        init {
            questionView = view.findViewById(R.id.question_text)
            answerView = view.findViewById(R.id.answer_text)
            questionView.setOnClickListener {
                // True when the answer is hidden, so this tap opens it and shows the up arrow;
                // otherwise the tap hides it and shows the down arrow.
                val arrowUp = View.VISIBLE != answerView.visibility
                questionView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        if (arrowUp) R.drawable.ic_arrow_up_24dp_black
                        else R.drawable.ic_arrow_down_24dp_black, 0)
                answerView.visibility = if (arrowUp) View.VISIBLE else View.GONE
            }
        }
    }
}
