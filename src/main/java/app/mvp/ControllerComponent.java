package app.mvp;

import androidx.annotation.NonNull;

public abstract class ControllerComponent {

    public ViewComponent viewComponent;

    /**
     * Called by ComponentBinder right after the controller is created.
     */
    public void setViewComponent(@NonNull ViewComponent viewComp) {
        this.viewComponent = viewComp;
    }
}
