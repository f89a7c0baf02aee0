/*
 * Callback that receives one Result value through its single method.
 */
package app.anim.listener;

import app.section.ui.model.Result;

/**
 * ValueListener
 */
public interface ValueListener<D> {

    void onResult(Result<D> result);
}
