/*
 * Holds a root view and, when that view is a ViewGroup, the same object as container; otherwise
 * container stays null.
 */
package app.mvp;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class ViewComponent {
    public final View view;
    public ViewGroup container;

    public ViewComponent(@NonNull View view) {
        this.view = view;
        if (view instanceof ViewGroup) {
            this.container = (ViewGroup) this.view ;
        }
    }
}
