/*
 * Shows a full-screen preview of one document photo, which is passed in the launching intent under
 * the key "document", and loads its src into the preview image with Glide. If there is no
 * document, the screen finishes. The close button finishes the screen. The delete button opens a
 * confirmation dialog whose confirm button is handled by a DeletePhotoListener built with this
 * activity.
 */
package app.squadron.ui.profile

import android.app.AlertDialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import app.squadron.isuzu.R
import app.squadron.util.CancelClickListener
import app.squadron.profile.callbacks.DeletePhotoListener
import app.squadron.ui.profile.models.DocumentPhoto

import com.bumptech.glide.Glide

class ProfileDocumentPreviewScreen : AppCompatActivity() {

    var document: DocumentPhoto? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_profile_document_preview)

        document = intent?.getParcelableExtra("document")
        // The elvis branch fires only when document is null, since Glide's into returns a non-null
        // target. finish() does not stop onCreate, so the button listeners below are still
        // attached.
        document?.let {
            Glide.with(this)
                .load(it.src)
                .into(findViewById<ImageView>(R.id.image_preview))
        } ?: finish()

        findViewById<ImageView>(R.id.close_button).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.delete_button).setOnClickListener {
            showDialogDeletePhoto()
        }
    }

    private fun showDialogDeletePhoto() {
        // The ContextThemeWrapper applies the custom dialog style to the dialog, not to the
        // activity theme.
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogCustom))
        builder.setMessage(getString(R.string.profile_delete_photo))
                .setPositiveButton(resources.getString(R.string.button_confirm), DeletePhotoListener(this))
                .setNegativeButton(resources.getString(R.string.button_cancel), CancelClickListener.INSTANCE)

        // A cancel by back press or outside tap dismisses the dialog without calling either button
        // listener.
        builder.setCancelable(true)
        builder.show()
    }

}
