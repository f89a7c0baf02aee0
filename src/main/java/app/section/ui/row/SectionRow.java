/*
 * Passes the layout to the Section base class and also keeps it in a final typed field. Code
 * holding a row can therefore reach the layout as a DistributiveSectionLayout of cells without a
 * cast.
 */
package app.section.ui.row;

import app.section.ui.model.SectionRowItem;
import section_layout.widget.custom.android.com.sectionlayout.SectionLayout;
import section_layout.widget.custom.android.com.sectionlayout.distributive_section_layout.DistributiveSectionLayout;

/**
 * A row of a section grid: a section whose view is the layout holding the row's cells.
 */
public class SectionRow<D> extends SectionLayout.Section<D> {

    public final DistributiveSectionLayout<SectionRowItem<D>> layout;

    public SectionRow(DistributiveSectionLayout<SectionRowItem<D>> layout) {
        super(layout);
        this.layout = layout;
    }
}
