/*
 * Lays items out as a grid of row sections inside the bound view's SectionLayout and tracks which
 * items are selected. addItems fills the last row up to columnCount before starting a new row, and
 * hands each item the shared listener. That listener updates selectedSections under the config
 * rules and reports changes through the dispatcher. refresh rebuilds every row from the stored
 * items. Most methods reach the layout through viewComponent, so a view must be bound first.
 */
package app.section.ui;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.anim.listener.ValueListener;
import app.mvp.ControllerComponent;
import app.section.ui.model.Result;
import app.section.ui.model.SectionRowItem;
import app.section.ui.model.SectionStyle;
import app.section.ui.row.SectionRow;
import section_layout.widget.custom.android.com.sectionlayout.SectionLayout;
import section_layout.widget.custom.android.com.sectionlayout.distributive_section_layout.DistributiveSectionLayout;

public class DistributiveSectionAdapter<D> extends ControllerComponent<DistributiveViewHolder<D>> {
    public final SectionConfig config;
    public LinkedList<Result<D>> selectedSections = new LinkedList<>();
    public final SectionListenerDispatcher<D> dispatcher = new SectionListenerDispatcher<>();
    public final List<D> items = new ArrayList<>();

    /**
     * The defaults are two columns, multiSelect on, clearOnSelect off and at most one selection
     * held.
     */
    public DistributiveSectionAdapter() {
        SectionConfig defaults = new SectionConfig();
        defaults.multiSelect = true;
        defaults.clearOnSelect = false;
        defaults.columnCount = 2;
        defaults.maxSelection = 1;
        config = defaults;

    }

    public final ValueListener<D> listener = new ValueListener<D>() {


        // Passes the result to the dispatcher first, then updates the selection. A result already
        // held (matched with equals) stays selected under multiSelect and is reported as (true,
        // true). Otherwise it is removed and reported as deselected.
        @Override
        public void onResult(Result<D> result) {
            dispatcher.onResult(result);
            boolean isCached = selectedSections.indexOf(result) != -1;
            if (isCached) {
                Result<D> value = selectedSections.get(selectedSections.indexOf(result));
                if (config.multiSelect) {
                    value.setSelected(true);
                    dispatcher.onStateChanged(result, true, true);
                } else {
                    selectedSections.remove(selectedSections.indexOf(result));
                    value.setSelected(false);
                    dispatcher.onStateChanged(result, false, false);
                }
            } else {
                // A new result is dropped, with no state change, when the dispatcher's filter
                // refuses it.
                if (!dispatcher.canSelect(result)) {
                    return;
                }

                // add the new value to the selection, dropping the oldest one over the limit
                selectedSections.add(result);
                Result<D> last = null;
                // At most one entry is evicted per call. For example, with maxSelection 1 and A
                // selected, picking B gives [A, B]; A is removed and deselected, then B is
                // selected.
                if (selectedSections.size() > config.maxSelection){
                    last = selectedSections.remove(0);
                }
                if (last != null) {
                    last.setSelected(false);
                    dispatcher.onStateChanged(last, false,false);
                }
                result.setSelected(true);
                dispatcher.onStateChanged(result, true, false);

            }
        }
    };

    /**
     * Null or empty lists are ignored. Each item stores the total count after the whole batch was
     * appended, so every item of one batch gets the same itemCount.
     */
    public void addItems(List<D> items) {
        if (items != null && items.size() != 0) {
            this.items.addAll(new ArrayList<>(items));
            int next;
            for (D obj : items) {
                // A new row is started when no section exists yet or when the last row already
                // holds columnCount items.
                boolean newRowRequired = (getSectionLayout().getSectionCount() == 0 ||
                        getRowLayout(getLastIndex()).getItemCount() >= config.columnCount);
                if (newRowRequired) {
                    getSectionLayout().addSection(config.clearOnSelect);
                }
                DistributiveSectionLayout<SectionRowItem<D>> rowLayout;
                rowLayout = getRowLayout(getLastIndex());
                next = rowLayout.getItemCount();
                SectionRowItem<D> rowItem = new SectionRowItem<>();
                rowItem.item = obj;
                // With two columns, the third item starts row 1, so its index is (2 - 1) * 2 + 0 =
                // 2, at row 1 and column 0.
                rowItem.index = (getSectionLayout().getSectionCount() - 1) * config.columnCount + next;
                rowItem.row = getLastIndex();
                rowItem.column = rowLayout.getItemCount();
                rowItem.itemCount = this.items.size();
                rowItem.columnCount = config.columnCount;
                // Items share the config's style object, so the later field setters reach them.
                // The new object from setSectionColor reaches only items added afterward.
                rowItem.style = config.style;
                rowItem.listener = listener;
                rowLayout.addItem(rowItem);
                rowLayout.requestLayout();
            }
        }
    }

    public final DistributiveSectionLayout<SectionRowItem<D>> getRowLayout(int position) {
        return ((SectionRow<D>) getSectionLayout().getSection(position)).layout;
    }

    public final SectionLayout getSectionLayout() {
        return viewComponent.recyclerLayout;
    }

    /**
     * Works from a snapshot because addItems appends to this.items, which is cleared first. The
     * rebuilt items take the current column count and style. The last selection is then re-applied
     * through its item's index.
     */
    public void refresh() {
        if (items.size() == 0){
            return;
        }
        ArrayList<D> items = new ArrayList<>(this.items);
        for (int i = 0; i < getSectionLayout().getSectionCount(); i++) {
            getRowLayout(i).removeAllItems();
        }
        getSectionLayout().removeAllSections();
        this.items.clear();
        addItems(items);
        Result<D> value = getLastSelected();

        if (value != null){
            selectItem(value.item.index);
        }
    }

    /**
     * Replaces config.style with a fresh object, which discards any border, padding or margin set
     * earlier, so call this first. The overlay keeps the color's RGB at alpha 36.
     */
    public void setSectionColor(int sectionColor) {
        Context context = null;
        if (viewComponent != null){
            context = viewComponent.view.getContext();
        }

        SectionStyle style = new SectionStyle();
        style.sectionColor = sectionColor;
        style.rowColor = sectionColor;
        style.itemColor = sectionColor;
        // context is null when no view is bound, so the plain color constants are used then.
        style.backgroundColor = context != null ? ContextCompat.getColor(context, android.R.color.transparent) : Color.TRANSPARENT;
        style.overlayColor = Color.argb(36, Color.red(sectionColor), Color.green(sectionColor), Color.blue(sectionColor));
        style.overlayAlpha = 196;
        style.selectedColor = sectionColor;
        style.textColor = context != null ? ContextCompat.getColor(context, android.R.color.white) : Color.WHITE;
        style.strokeWidth = 1;
        style.icon = null;
        config.style = style;
    }

    public void setBorderWidth(int borderWidth) {
        config.style.borderWidth = borderWidth;
    }

    public void setBorderRadius(int borderRadius) {

        config.style.borderRadius = borderRadius;
    }

    /**
     * Maps a flat index back to a row and a column; with two columns, index 5 gives column 1 and
     * row 2. The item is then passed to the listener as if it had been tapped.
     */
    public void selectItem(int value) {
        int col = value % config.columnCount;
        int row = (value - col) / config.columnCount;
        row = col == config.columnCount ? ++row : row;
        SectionRow item;
        item = (SectionRow) getSectionLayout().getSection(row);
        listener.onResult((Result<D>) item.layout.getItem(col));
    }

    public void setPadding(int padding) {
        config.style.padding = padding;
    }

    public void setMargin(int margin) {
        config.style.margin = margin;
    }

    /**
     * Returns -1 when no section exists.
     */
    public final int getLastIndex() {
        return getSectionLayout().getSectionCount() - 1;
    }

    public final Result<D> getLastSelected(){
        return selectedSections.size() > 0 ? selectedSections.getLast() :  null ;
    }
}
