// Stand-in for the section-layout widget library's SectionLayout: a LinearLayout that holds
// sections (rows). Each section is made by the layout's Factory and shows its view as a child.
// The library is not served; its member names here are descriptive ones, worked out from the use.
package section_layout.widget.custom.android.com.sectionlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SectionLayout<D> extends LinearLayout {
    /** Makes the section for a view type. */
    public interface Factory<D> {
        Section<D> create(LayoutInflater inflater, ViewGroup parent, int viewType);
    }

    /** A section: its view and the item it shows. */
    public static class Section<D> {
        public final View view;
        public D item;

        public Section(View view) { this.view = view; }

        public void bind(D item) {}
    }

    private final List<Section<D>> sections = new ArrayList<>();
    private Factory<D> factory;

    public SectionLayout(Context context) { super(context); }

    public void setFactory(Factory<D> factory) { this.factory = factory; }

    public int getSectionCount() { return sections.size(); }

    /** Appends a new section; the flag is its view type (1 when set). */
    public Section<D> addSection(boolean flag) {
        Section<D> section = factory.create(LayoutInflater.from(getContext()), this, flag ? 1 : 0);
        sections.add(section);
        addView(section.view);
        return section;
    }

    public Section<D> getSection(int position) { return sections.get(position); }

    public void removeAllSections() {
        sections.clear();
        removeAllViews();
    }
}
