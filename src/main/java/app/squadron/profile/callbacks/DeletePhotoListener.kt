/*
 * Positive-button handler of the preview screen's delete dialog. It sets RESULT_OK with the
 * screen's document under the extra "document" and then finishes, so the result reaches the
 * activity that started the preview.
 */
package app.squadron.profile.callbacks

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import app.squadron.ui.profile.ProfileDocumentPreviewScreen

/**
 * Confirms deleting the previewed document photo: the preview closes and returns the photo as
 * its result, for the documents screen to drop.
 */
class DeletePhotoListener(val screen: ProfileDocumentPreviewScreen) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        screen.setResult(Activity.RESULT_OK, Intent().putExtra("document", screen.document))
        screen.finish()
    }
}
