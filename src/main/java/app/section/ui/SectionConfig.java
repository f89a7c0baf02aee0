package app.section.ui;

import app.section.ui.model.SectionStyle;

/**
 * Settings of a {@link DistributiveSectionAdapter}.
 */
public class SectionConfig {

    /**
     * Passed to the section layout each time a new row is started.
     */
    public boolean clearOnSelect;

    public boolean multiSelect;

    /**
     * Items per row; a value of 0 would make selectItem divide by zero.
     */
    public int columnCount;

    /**
     * Once this many items are selected, the oldest selection is dropped.
     */
    public int maxSelection;

    /**
     * Visual style of the section.
     */
    public SectionStyle style = new SectionStyle();

}
