/*
 * Controller for a sectioned list: it keeps the factory that creates sections, the ordered list of
 * created sections and the listener bundle that SectionInsertion fills and notifies.
 */
package app.section;

import androidx.annotation.NonNull;

import java.util.LinkedList;

import app.mvp.ControllerComponent;
import app.mvp.ViewComponent;
import section_layout.widget.custom.android.com.sectionlayout.SectionLayout;

public class SectionAdapter<D> extends ControllerComponent<SectionViewHolder> implements SectionAdapterContract<D> {

    public SectionLayout.Factory sectionFactory;

    public final LinkedList<SectionLayout.Section<D>> sections = new LinkedList<>();

    public final CompositeSectionListener<D> listeners = new CompositeSectionListener<>();

    @Override
    public void bindViewHolder(@NonNull ViewComponent holder) {
        // Throws ClassCastException unless the holder is a SectionViewHolder.
        viewComponent = SectionViewHolder.class.cast(holder);
    }

    public int sectionCount() {
        return sections.size();
    }
}
