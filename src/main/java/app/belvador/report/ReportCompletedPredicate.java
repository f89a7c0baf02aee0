/*
 * Stateless Rx predicate, shared as INSTANCE, that keeps only BelvaDorReportResponse values whose
 * isCompleted() is true; ReportPollFunction uses it to drop unfinished polls.
 */
package app.belvador.report;

import app.squadron.Network.response.BelvaDorReportResponse;

public final class ReportCompletedPredicate<T> implements io.reactivex.rxjava3.functions.Predicate {
    public static final ReportCompletedPredicate INSTANCE = new ReportCompletedPredicate();

    @Override
    public boolean test(Object report) {
        return ((BelvaDorReportResponse) report).isCompleted();
    }
}
