/*
 * Switches the hosting TabsScreen to its DiagnosticsFragment tab on click. Nothing happens when
 * the fragment is detached and getActivity returns null.
 */
package app.squadron.handlers;

import android.view.View;

import app.squadron.ui.TabsScreen;

public final class SubscriptionClickListener implements View.OnClickListener {
    public final CarDetailsFragment fragment;

    public SubscriptionClickListener(CarDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TabsScreen tabActivity = (TabsScreen) this.fragment.getActivity();
        if (tabActivity != null) {
            tabActivity.selectTab(DiagnosticsFragment.class);
        }
    }
}
