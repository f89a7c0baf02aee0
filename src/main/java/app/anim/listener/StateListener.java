/*
 * Callback for a changed Result, flagged by UI thread and user cause.
 */
package app.anim.listener;

import app.section.ui.model.Result;

/**
 * StateListener
 */
public interface StateListener<D> {

    void onStateChanged(Result<D> result, boolean isUiThread, boolean byUser);
}
