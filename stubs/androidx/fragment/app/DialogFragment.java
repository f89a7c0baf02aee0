// Stand-in for androidx.fragment.app.DialogFragment (AndroidX Fragment library, not served here):
// show() adds it to a fragment manager; its dialog (onCreateDialog) is created before its view,
// holds that view, shows while the fragment is started and, once dismissed, removes the fragment.
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class DialogFragment extends Fragment {
    public static final int STYLE_NORMAL = 0;

    private int mTheme;
    private Dialog mDialog;
    private boolean mDismissed = true;

    /**
     * The style argument is ignored and only the theme is kept, unlike the library, where
     * STYLE_NO_TITLE and the other styles change the dialog.
     */
    public void setStyle(int style, int theme) {
        mTheme = theme;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext(), mTheme);
    }

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    @Override
    LayoutInflater onGetLayoutInflater() {
        mDialog = onCreateDialog(null);
        mDialog.setOnDismissListener(dialog -> dismissInternal());
        return super.onGetLayoutInflater().cloneInContext(mDialog.getContext());
    }

    @Override
    void performCreateView(ViewGroup container) {
        super.performCreateView(null);
        if (getView() != null) mDialog.setContentView(getView());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDialog != null) mDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDialog != null) mDialog.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            dismissInternal();
            mDialog = null;
        }
    }

    private void dismissInternal() {
        if (mDismissed) return;
        mDismissed = true;
        if (mFragmentManager != null) mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
