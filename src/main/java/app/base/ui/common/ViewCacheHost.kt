/*
 * Declares one lookup that returns the view cached under an id, or null.
 */
package app.base.ui.common

import android.view.View

/** A screen that keeps the views it has looked up by id. */
interface ViewCacheHost {
    fun `_$_findCachedViewById`(viewId: Int): View?
}
