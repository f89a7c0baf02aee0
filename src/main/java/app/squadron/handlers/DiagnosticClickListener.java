/*
 * Click handler that starts DiagnosticScheduleScreen from the owning diagnostics fragment and
 * passes App.vehicleId under the "vehicleID" key.
 */
package app.squadron.handlers;

import android.content.Intent;
import android.view.View;

import app.squadron.App;
import app.squadron.ui.DiagnosticScheduleScreen;

public final class DiagnosticClickListener implements View.OnClickListener {

    public final DiagnosticsFragment owner;

    public DiagnosticClickListener(DiagnosticsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.owner.getContext(), DiagnosticScheduleScreen.class);
        // The id is read when the tap happens, not when the listener is built.
        intent.putExtra("vehicleID", App.vehicleId);
        this.owner.startActivity(intent);
    }
}
