/*
 * Fans selection events out to listeners. State changes go to every StateListener in listeners
 * through ItemChangedAction, and canSelect is answered by the single Marker2 listener. dispatch
 * applies one action to each element of a list, in list order.
 */
package app.section.ui;

import java.util.List;

import app.anim.listener.Marker2;
import app.anim.listener.StateListener;
import app.anim.listener.ValueListener;
import app.section.ui.model.Result;

public class SectionListenerDispatcher<D> implements ValueListener<D>, StateListener<D>, Marker2<D> {

    public List<StateListener<D>> listeners;

    public Marker2<D> listener;

    @Override
    public void onResult(Result<D> value) {
        dispatch(null, new ItemAddedAction(this, value));
    }

    @Override
    public void onStateChanged(Result<D> value, boolean isSelected, boolean isCollapsed) {
        dispatch(listeners, new ItemChangedAction(this, value, isSelected, isCollapsed));
    }

    /**
     * A null or empty list makes this call do nothing.
     */
    public final <T> void dispatch(List<T> listeners, Action<T> action) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (T observer : listeners) {
            action.apply(observer);
        }
    }

    @Override
    public boolean canSelect(Result<D> value) {
        // A null listener allows selection; otherwise the listener decides.
        return listener == null || listener.canSelect(value);
    }

    /**
     * Passes a result to a {@link ValueListener}.
     */

    public static class ItemAddedAction implements Action {

        public final Result result;

        public ItemAddedAction(SectionListenerDispatcher executor, Result value) {
            this.result = value;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void apply(Object r) {
            ((ValueListener) r).onResult(result);
        }
    }

/**
 * Passes a state change to a {@link StateListener}.
 */

    public static class ItemChangedAction implements Action {

        /**
         * These values are fixed at construction, so every listener in one dispatch receives the
         * same values.
         */
        public final Result result;
        public final boolean isSelected;
        public final boolean isCollapsed;

        public ItemChangedAction(SectionListenerDispatcher executor,
                          Result value, boolean isSelected, boolean isCollapsed) {
            this.isCollapsed = isCollapsed;
            this.result = value;
            this.isSelected = isSelected;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void apply(Object s) {
            ((StateListener) s).onStateChanged(result, isSelected, isCollapsed);
        }
    }
}
