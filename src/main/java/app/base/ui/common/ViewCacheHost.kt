package app.base.ui.common

import android.view.View

/**
 * A screen whose views are found by id through the lookup the Kotlin Android Extensions gave
 * classes that used its synthetic accessors.
 */
interface ViewCacheHost {
    fun `_$_findCachedViewById`(id: Int): View?
}
