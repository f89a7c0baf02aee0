/*
 * Bundles several listener roles into one object by holding one optional delegate per role and
 * forwarding calls to it. A missing delegate gives a default: filters answer true and
 * notifications do nothing. Each forwarding call casts its delegate to CompositeSectionListener,
 * so a delegate set on a field must itself be one.
 */
package app.section;

import app.section.listener.DismissFilter;
import app.section.listener.HeaderListener;
import app.section.listener.ItemInsertListener;
import app.section.listener.ItemProvider;
import app.section.listener.SectionStateListener;
import app.section.listener.SelectionFilter;

public class CompositeSectionListener<D> implements
        ItemInsertListener<D>, HeaderListener, SelectionFilter<D>, ItemProvider<D>,
        SectionStateListener, DismissFilter {
    public SectionStateListener stateListener;
    public HeaderListener headerListener;
    public ItemProvider<D> itemProvider;
    public ItemInsertListener<D> insertListener;
    public SelectionFilter<D> selectionFilter;
    public DismissFilter dismissListener;

    /**
     * With no filter set, every item is selectable; otherwise the delegate's answer for this item
     * and position is returned.
     */
    public boolean isSelectable(D item, int position) {
        return selectionFilter == null || ((CompositeSectionListener) selectionFilter).isSelectable(item, position);
    }

    public boolean canDismiss() {
        return dismissListener == null || ((CompositeSectionListener) dismissListener).canDismiss();
    }

    public void notifyStateChanged() {
        if (stateListener != null) {
            ((CompositeSectionListener) stateListener).notifyStateChanged();
        }
    }

    /**
     * SectionInsertion calls this after a section is placed, so the delegate sees the item and its
     * final index.
     */
    public void onItemInserted(D item, int position) {
        if (insertListener != null) {
            ((CompositeSectionListener) insertListener).onItemInserted(item, position);
        }
    }
}
