// Stand-in for androidx.fragment.app.FragmentContainerView (AndroidX Fragment library, not served
// here): a FrameLayout that holds fragment views. Inflated with android:name (and optionally
// android:tag), it creates that fragment and adds it to the fragment manager of the activity or
// fragment whose inflater met the tag, with this view as its container.
package androidx.fragment.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class FragmentContainerView extends FrameLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public FragmentContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static FragmentContainerView create(FragmentManager fm, String name, Context context, AttributeSet attrs) {
        if (!FragmentContainerView.class.getName().equals(name)) return null;
        String className = attrs.getAttributeValue(ANDROID_NS, "name");
        if (className == null) return null;
        FragmentContainerView view = new FragmentContainerView(context, attrs);
        if (view.getId() == View.NO_ID) {
            throw new IllegalStateException("FragmentContainerView must have an android:id to add Fragment " + className);
        }
        Fragment fragment;
        try {
            fragment = (Fragment) context.getClassLoader().loadClass(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to instantiate fragment " + className, e);
        }
        fragment.mContainerId = view.getId();
        fragment.mTag = attrs.getAttributeValue(ANDROID_NS, "tag");
        fragment.mLayoutContainer = view;
        fm.addFragment(fragment);
        return view;
    }
}
