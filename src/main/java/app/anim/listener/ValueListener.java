package app.anim.listener;

import appkit.core.base.support.common.widget.model.Result;

/**
 * ValueListener
 */
public interface ValueListener<D> {

    /**
     * Receives one Result carrying the value of type D.
     */
    void onResult(Result<D> result);
}
