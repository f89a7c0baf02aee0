/*
 * Builds a typed view component from an inflater and a matching controller component, neither
 * null.
 */
package app.mvp;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;

public interface ComponentFactory<VC extends ViewComponent, CC extends ControllerComponent> {
    @NonNull
    VC createViewComponent(@NonNull LayoutInflater inflater);

    @NonNull
    CC createControllerComponent();
}
