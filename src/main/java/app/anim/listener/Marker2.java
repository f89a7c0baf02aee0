package app.anim.listener;

import app.section.ui.model.Result;

/**
 * Decides whether a tapped item may be selected.
 */
public interface Marker2<D> {
    boolean canSelect(Result<D> value);
}
