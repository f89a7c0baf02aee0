// Stand-in for the androidx.core.view.isVisible extension property (AndroidX Core KTX, not
// served here): VISIBLE when true, GONE when false.
package androidx.core.view

import android.view.View

inline var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }
