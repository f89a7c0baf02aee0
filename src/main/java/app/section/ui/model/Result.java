/*
 * Holds the row item and the selected flag in public fields. setSelected only writes the flag.
 */
package app.section.ui.model;

/**
 * An item of a section grid as the value and state listeners get it: the row item it stands for
 * and whether it is selected.
 */
public class Result<D> {

    public SectionRowItem<D> item;

    public boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
