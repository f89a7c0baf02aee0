// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment library, not served
// here). It records operations and runs them through its FragmentManager; when added to the back
// stack it is also the back stack entry that popBackStack undoes.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction implements FragmentManager.BackStackEntry {
    public static final int TRANSIT_FRAGMENT_FADE = 4099;

    private static final int OP_ADD = 1, OP_REPLACE = 2, OP_REMOVE = 3;

    private static final class Op {
        final int cmd;
        final Fragment fragment;

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager mManager;
    private final ArrayList<Op> mOps = new ArrayList<>();
    /** The operations as run, a replace turned into its removes and its add. */
    private final ArrayList<Op> mExecuted = new ArrayList<>();
    private boolean mAddToBackStack;
    private String mName;
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return addOp(OP_ADD, containerViewId, fragment, null);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return addOp(OP_ADD, 0, fragment, tag);
    }

    /**
     * Replace with container id 0 is accepted here and keeps the fragment's old container, unlike
     * AndroidX, which throws IllegalArgumentException for a zero containerViewId.
     */
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return addOp(OP_REPLACE, containerViewId, fragment, null);
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        mName = name;
        return this;
    }

    /** Accepted; this stand-in does not animate. */
    public FragmentTransaction setTransition(int transition) {
        return this;
    }

    public int commit() {
        return commitInternal(false);
    }

    public int commitAllowingStateLoss() {
        return commitInternal(true);
    }

    public void commitNow() {
        if (mAddToBackStack) throw new IllegalStateException("This transaction is already being added to the back stack");
        markCommitted();
        run();
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * A given tag or nonzero container id simply overwrites the fragment's own, unlike AndroidX,
     * which throws IllegalStateException when the fragment already has a different tag or
     * container id.
     */
    private FragmentTransaction addOp(int cmd, int containerViewId, Fragment fragment, String tag) {
        if (tag != null) fragment.mTag = tag;
        if (containerViewId != 0) fragment.mContainerId = containerViewId;
        mOps.add(new Op(cmd, fragment));
        return this;
    }

    private void markCommitted() {
        if (mCommitted) throw new IllegalStateException("commit already called");
        mCommitted = true;
    }

    private int commitInternal(boolean allowStateLoss) {
        markCommitted();
        mManager.enqueue(this::run, allowStateLoss);
        return mAddToBackStack ? mManager.mBackStack.size() : -1;
    }

    void run() {
        for (Op op : mOps) {
            if (op.cmd == OP_REPLACE) {
                for (Fragment old : mManager.getFragments()) {
                    if (old != op.fragment && old.mContainerId == op.fragment.mContainerId) {
                        mExecuted.add(new Op(OP_REMOVE, old));
                    }
                }
                mExecuted.add(new Op(OP_ADD, op.fragment));
            } else {
                mExecuted.add(op);
            }
        }
        if (mAddToBackStack) {
            for (Op op : mExecuted) op.fragment.mBackStackNesting++;
            mManager.mBackStack.add(this);
        }
        for (Op op : mExecuted) {
            if (op.cmd == OP_ADD) mManager.addFragment(op.fragment);
            else mManager.removeFragment(op.fragment);
        }
    }

    /** Pops this record: its operations run backwards, inverted. */
    void undo() {
        for (Op op : mExecuted) op.fragment.mBackStackNesting--;
        for (int i = mExecuted.size() - 1; i >= 0; i--) {
            Op op = mExecuted.get(i);
            if (op.cmd == OP_ADD) mManager.removeFragment(op.fragment);
            else mManager.addFragment(op.fragment);
        }
    }
}
