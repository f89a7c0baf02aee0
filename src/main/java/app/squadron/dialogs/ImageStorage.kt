/*
 * Saves, loads and deletes bitmaps as named files in the app's private files directory. saveImage
 * writes JPEG at quality 75 and returns the directory path, not the file path.
 */
package app.squadron.dialogs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

object ImageStorage {

    @JvmStatic
    fun saveImage(context: Context, bitmapImage: Bitmap, imageFileName: String): String {
        context.openFileOutput(imageFileName, Context.MODE_PRIVATE).use { fos ->
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 75, fos)
        }
        return context.filesDir.absolutePath
    }

    @JvmStatic
    fun loadImage(context: Context, imageFileName: String?): Bitmap? {
        // A null name returns null without touching storage.
        imageFileName ?: return null

        return try {
            FileInputStream(File(context.filesDir, imageFileName)).use { BitmapFactory.decodeStream(it) }
        } catch (e: FileNotFoundException) {
            null
        }
    }

    @JvmStatic
    fun deleteImage(context: Context, imageFileName: String) = File(context.filesDir, imageFileName).delete()
}
