/*
 * Base controller holding the view component it drives; the setter and bindViewHolder both replace
 * it through an unchecked cast.
 */
package app.mvp;

import androidx.annotation.NonNull;

public abstract class ControllerComponent<VH extends ViewComponent> {

    public VH viewComponent;

    public void setViewComponent(@NonNull ViewComponent viewComp) {
        this.viewComponent = (VH) viewComp;
    }

    /**
     * Binds the holder whose views this controller drives.
     */
    public void bindViewHolder(@NonNull ViewComponent holder) {
        setViewComponent(holder);
    }
}
