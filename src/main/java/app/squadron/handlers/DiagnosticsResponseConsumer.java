/*
 * RxJava success consumer that passes each emitted diagnostics details response to the diagnostic
 * screen's showDetailsReport.
 */
package app.squadron.handlers;

import app.squadron.Network.response.DiagnosticsDetailsResponse;
import app.squadron.ui.DiagnosticScreen;

import io.reactivex.rxjava3.functions.Consumer;

public final class DiagnosticsResponseConsumer implements Consumer {

    public final DiagnosticScreen screen;

    public DiagnosticsResponseConsumer(DiagnosticScreen diagnosticScreen) {
        this.screen = diagnosticScreen;
    }

    @Override
    public final void accept(Object obj) {

        // The cast throws ClassCastException if the stream emits any other type, which sends the
        // failure to the stream's error path.
        DiagnosticsDetailsResponse response = (DiagnosticsDetailsResponse) obj;
        // the value is not used
        int defaultIndex = DiagnosticScreen.DEFAULT_INDEX;
        screen.showDetailsReport(response);

    }
}
