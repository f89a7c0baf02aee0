/*
 * A grid cell that keeps its data, position and grid settings in public fields.
 */
package app.section.ui.model;

import app.anim.listener.ValueListener;

/**
 * One cell of a DistributiveSectionAdapter row: the item, its flat index, row and column, and the
 * style and listener of the grid. It is its own Result, so a tapped cell reports itself.
 */
public class SectionRowItem<D> extends Result<D> {

    public D item;

    public int index;

    public int row;

    public int column;

    public int itemCount;

    public int columnCount;

    public SectionStyle style;

    public ValueListener<D> listener;

    /**
     * Casting to Result makes item refer to the inherited field, which the D item field here
     * hides, so each cell stands as its own Result's item.
     */
    public SectionRowItem() {
        ((Result<D>) this).item = this;
    }
}
