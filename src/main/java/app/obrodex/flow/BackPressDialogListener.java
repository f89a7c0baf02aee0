/*
 * Dialog click handler that, for any button, gets the presenter's current activity and, when it is
 * an ObroDexScreen, runs that screen's back-press handling.
 */
package app.obrodex.flow;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.squadron.ui.obrodex.ObroDexScreen;

public final class BackPressDialogListener implements DialogInterface.OnClickListener {
    public final ApiHolder presenter;

    public BackPressDialogListener(ApiHolder obroDexPresenter) {
        this.presenter = obroDexPresenter;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FragmentActivity activity = this.presenter.getActivity();
        // Any other activity type, or none, becomes null, so the click then does nothing.
        if (!(activity instanceof ObroDexScreen)) {
            activity = null;
        }
        ObroDexScreen obroDexScreen = (ObroDexScreen) activity;
        if (obroDexScreen != null) {
            obroDexScreen.onBackPressed();
        }
    }
}
