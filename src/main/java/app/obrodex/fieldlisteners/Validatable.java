/*
 * Declares a validity check and, nested, a callback that receives a view when a tab is selected.
 */
package app.obrodex.fieldlisteners;

import android.view.View;

public interface Validatable {
    boolean isValid();

    public interface TabSelectCallback {
        void onTabSelected(View view);
    }
}
