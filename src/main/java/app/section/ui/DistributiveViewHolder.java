/*
 * Holds the SectionLayout that DistributiveSectionAdapter fills with rows.
 */
package app.section.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.mvp.ViewComponent;
import section_layout.widget.custom.android.com.sectionlayout.SectionLayout;

public class DistributiveViewHolder<D> extends ViewComponent {
    /**
     * This field is set after the superclass constructor returns, so container is available. Its
     * first child must be a SectionLayout.
     */
    public final SectionLayout<D> recyclerLayout = (SectionLayout<D>)container.getChildAt(0);
    public DistributiveViewHolder(@NonNull View itemView) {
        super(itemView);
        recyclerLayout.setOrientation(LinearLayout.VERTICAL);
    }
}
