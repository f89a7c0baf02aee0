/*
 * Inserts one new section into a SectionAdapter at a given position. The adapter, position and
 * item are fixed at construction. bindSection checks the factory and the position, creates and
 * binds the section, places it at the same index in the adapter's list and in the holder's
 * container, and then notifies the adapter's listeners.
 */
package app.section;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import java.util.Objects;

import app.obrodex.format.StringFormatter;
import app.mvp.ViewComponent;
import section_layout.widget.custom.android.com.sectionlayout.SectionLayout;

public class SectionInsertion {

    public final SectionAdapter adapter;

    public final int position;

    public final Object item;

    public SectionInsertion(SectionAdapter adapter, int position, Object item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @SuppressWarnings("unchecked")
    public void bindSection(@NonNull ViewComponent holder) {
        SectionViewHolder lHolder = SectionViewHolder.class.cast(holder);

        if (null == adapter.sectionFactory) {
            throw new RuntimeException("Section can't be added with null adapter, at first call SectionManager::withAdapter method, and pass non null adapter");
        }

        // Valid positions run from 0 to sectionCount inclusive. With 3 sections, position 3
        // appends and position 4 throws.
        if ((position > adapter.sectionCount()) || (position < 0)) {
            throw new IndexOutOfBoundsException(StringFormatter
                    .newBuilderWithInt("SectionManager#insertSectionAtPosition() -> Out of bounds, invalid sectionPosition value, sectionPosition = ", position, ", size() = ")
                    .append(adapter.sectionCount())
                    .toString());
        }

        // The inflater's context comes from the adapter's bound view, or is null when no view is
        // bound. The parent is the adapter's own container.
        SectionLayout.Section section = adapter.sectionFactory
                .create(LayoutInflater.from(null == adapter.viewComponent ? null : adapter.viewComponent.view.getContext()),
                        SectionViewHolder.class.cast(adapter.viewComponent).container, -95621);

        Objects.requireNonNull(section).item = (item);
        section.bind(item);

        // Adding to the list and to the container at the same index keeps the section order and
        // the child-view order aligned.
        adapter.sections.add(position, section);
        lHolder.container.addView(section.view, position);
        // Each later section is checked to be non-null; a null entry throws NullPointerException
        // before the listeners are told.
        for (int i = (position + 1); i < adapter.sections.size(); i++) {
            Objects.requireNonNull(adapter.sections.get(i));
        }

        adapter.listeners.onItemInserted(item, position);
    }
}
