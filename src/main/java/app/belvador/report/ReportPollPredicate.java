/*
 * Stop condition for report polling that reads the deadline from the ReportPollFunction that
 * created it, so each polling chain has its own cutoff.
 */
package app.belvador.report;

import app.squadron.Network.response.BelvaDorReportResponse;

public final class ReportPollPredicate<T> implements io.reactivex.rxjava3.functions.Predicate {

    public final ReportPollFunction pollFunction;

    public ReportPollPredicate(ReportPollFunction reportPollFunction) {
        this.pollFunction = reportPollFunction;
    }

    // True once the report is complete or the deadline has passed.
    @Override
    public boolean test(Object report) {
        // The deadline is compared with System.currentTimeMillis(), so it must be an absolute time
        // in milliseconds, not a duration.
        return ((BelvaDorReportResponse) report).isCompleted() || System.currentTimeMillis() > this.pollFunction.$deadlineMillis;
    }
}
