/*
 * Runnable holding a DiagnosticsFragment; when run, it reloads that fragment's reports by calling
 * loadReports(0, false).
 */
package app.squadron.handlers;

public final class DelayedRefreshRunnable implements Runnable {
    public final DiagnosticsFragment binding;

    public DelayedRefreshRunnable(DiagnosticsFragment binding) {
        this.binding = binding;
    }

    @Override
    public final void run() {
        DiagnosticsFragment fragment = this.binding;
        int defaultIndex = DiagnosticsFragment.DEFAULT_INDEX;
        fragment.loadReports(0, false);
    }
}
