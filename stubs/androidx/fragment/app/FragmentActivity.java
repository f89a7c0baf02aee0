// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX Fragment library, not served here)
// on the platform Activity: it owns the support FragmentManager and moves it with its own
// lifecycle, reports that lifecycle, and pops the fragment back stack on Back before finishing.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.lifecycle.Lifecycle;

public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager(this, null);
    private Lifecycle.State mLifecycleState = Lifecycle.State.INITIALIZED;
    private final Lifecycle mLifecycle = new Lifecycle() {
        @Override
        public State getCurrentState() {
            return mLifecycleState;
        }
    };
    private boolean mCreated;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifecycleState = Lifecycle.State.CREATED;
        mFragments.mStateSaved = false;
        mFragments.dispatchState(Fragment.CREATED);
    }

    /** A FragmentContainerView with android:name in this activity's layout adds its fragment here. */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = FragmentContainerView.create(mFragments, name, context, attrs);
        return view != null ? view : super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.mStateSaved = false;
        mFragments.mStopped = false;
        if (!mCreated) {
            mCreated = true;
            mFragments.dispatchState(Fragment.VIEW_CREATED);
        }
        mFragments.executePendingTransactions();
        mLifecycleState = Lifecycle.State.STARTED;
        mFragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mLifecycleState = Lifecycle.State.RESUMED;
        mFragments.dispatchState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLifecycleState = Lifecycle.State.STARTED;
        mFragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.mStopped = true;
        mLifecycleState = Lifecycle.State.CREATED;
        mFragments.dispatchState(Fragment.VIEW_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchState(Fragment.INITIALIZING);
        mLifecycleState = Lifecycle.State.DESTROYED;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFragments.mStateSaved = true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mFragments.dispatchLowMemory();
    }

    @Override
    public void onBackPressed() {
        if (!mFragments.isStateSaved() && mFragments.popBackStackImmediate()) return;
        super.onBackPressed();
    }
}
