/*
 * Shows each DocumentPhoto followed by one extra add tile, and the listener decides what a tap
 * does. The adapter does not watch photos, so changes to the list need the usual notify calls.
 */
package app.squadron.ui.documents.photos

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.squadron.ui.profile.models.DocumentPhoto
import com.bumptech.glide.Glide

/**
 * The photos of a document, followed by a tile that adds one: a photo tap opens it
 * ([OnPhotoActionListener.onPhotoClick]), the last tile asks where a new photo comes from
 * ([OnPhotoActionListener.showPhotoSourceDialog]).
 */
class DocumentPhotosAdapter(private val listener: OnPhotoActionListener) :
    RecyclerView.Adapter<DocumentPhotosAdapter.PhotoHolder>() {

    val photos = mutableListOf<DocumentPhoto>()

    interface OnPhotoActionListener {
        fun onPhotoClick(document: DocumentPhoto)
        fun showPhotoSourceDialog(recyclerAdapter: DocumentPhotosAdapter)
    }

    class PhotoHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PhotoHolder(ImageView(parent.context))

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        /**
         * Past the last photo getOrNull returns null, which marks the add tile. With 2 photos,
         * positions 0 and 1 load images and position 2 shows the add icon.
         */
        val photo = photos.getOrNull(position)
        if (photo != null) {
            Glide.with(holder.imageView.context).load(photo.src).into(holder.imageView)
            // Listeners are set on every bind because a holder can be reused for either a photo or
            // the add tile.
            holder.imageView.setOnClickListener { listener.onPhotoClick(photo) }
        } else {
            holder.imageView.setImageResource(android.R.drawable.ic_input_add)
            holder.imageView.setOnClickListener { listener.showPhotoSourceDialog(this) }
        }
    }

    override fun getItemCount() = photos.size + 1
}
