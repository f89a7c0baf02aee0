/*
 * Wraps a section's view as a ViewComponent; SectionAdapter and SectionInsertion cast their
 * holders to this type.
 */
package app.section;

import android.view.View;

import androidx.annotation.NonNull;

import app.mvp.ViewComponent;

public class SectionViewHolder extends ViewComponent {

    public SectionViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
