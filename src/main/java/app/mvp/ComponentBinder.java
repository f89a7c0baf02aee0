/*
 * Wraps a ComponentFactory so that every view and controller it builds is checked for null. The
 * constructor builds one view component from the context's inflater and one controller, then hands
 * that view to the controller. Later calls to the two create methods delegate to the wrapped
 * factory and apply the same check, without touching the stored pair.
 */
package app.mvp;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

public class ComponentBinder implements ComponentFactory {

    public final ComponentFactory factory;

    public ViewComponent viewComponent;
    public ControllerComponent controllerComponent;

    public ComponentBinder(ComponentFactory factory, Context context) {
        this.factory = (ComponentFactory) factory;
        ViewComponent viewComp = factory.createViewComponent(LayoutInflater.from(context));
        checkNotNull(viewComp, "createViewComponent method can't return null");
        viewComponent = viewComp;

        ControllerComponent controllerComp = factory.createControllerComponent();
        checkNotNull(controllerComp, "createControllerComponent method can't return null");
        controllerComponent = controllerComp;
        // The controller is wired only after both checks pass, so it never receives a null view.
        controllerComponent.setViewComponent(viewComp);
    }

    // Prefixes the message with the first caller outside this package.
    public final void checkNotNull(Object obj, String errorMsg) {
        if (obj == null) {
            StringBuilder errorMsgBuilder = new StringBuilder();
            String packageName = ComponentBinder.class.getPackage().getName();

            // The new exception's trace starts at this method. Frames are scanned outward until
            // the first class whose name does not contain this package name, and only that class
            // is used as a prefix. If every frame matches, the message has no prefix.
            for (StackTraceElement el : new Exception().getStackTrace()) {
                if (!el.getClassName().contains(packageName)) {
                    errorMsgBuilder.append(el.getClassName()).append(":");
                    break;
                }
            }
            errorMsgBuilder.append(errorMsg);
            throw new NullPointerException(errorMsgBuilder.toString());
        }
    }

    @NonNull
    @Override
    public ViewComponent createViewComponent(@NonNull LayoutInflater inflater) {
        ViewComponent viewComp = this.factory.createViewComponent(inflater);
        checkNotNull(viewComp, "createViewComponent method can't return null");
        return viewComp;
    }

    @NonNull
    @Override
    public ControllerComponent createControllerComponent() {
        ControllerComponent ctrlComp = this.factory.createControllerComponent();
        checkNotNull(ctrlComp, "createControllerComponent method can't return null");
        return ctrlComp;
    }
}
