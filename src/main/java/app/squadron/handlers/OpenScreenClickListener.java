/*
 * On click, switches the TabsScreen it was built with to the DiagnosticsFragment tab.
 */
package app.squadron.handlers;

import android.view.View;

import app.squadron.ui.TabsScreen;

public final class OpenScreenClickListener implements View.OnClickListener {
    public final TabsScreen screen;

    public OpenScreenClickListener(TabsScreen tabsScreen) {
        this.screen = tabsScreen;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = CarDetailsFragment.INITIAL_STATE;
        this.screen.selectTab(DiagnosticsFragment.class);
    }
}
