// Stand-in for androidx.lifecycle.Lifecycle (AndroidX Lifecycle, not served here): the current
// state of an activity's lifecycle, as FragmentActivity reports it.
package androidx.lifecycle;

public abstract class Lifecycle {
    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
    }

    public abstract State getCurrentState();
}
