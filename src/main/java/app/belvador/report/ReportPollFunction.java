/*
 * Maps a report-creation response to a Single that keeps loading the report with that id through
 * loadBelvaDorReport until one is completed.
 */
package app.belvador.report;

import app.squadron.Network.response.CreateBelvaDorReportResponse;

public final class ReportPollFunction<T, R> implements io.reactivex.rxjava3.functions.Function {
    public final HistoryFragment $service;
    public final long $deadlineMillis;

    @Override
    public Object apply(Object created) {
        CreateBelvaDorReportResponse createBelvaDorReportResponse = (CreateBelvaDorReportResponse) created;
        // takeUntil ends polling on completion or after the deadline; if the deadline wins, filter
        // leaves nothing and firstOrError signals an error.
        return this.$service.api.loadBelvaDorReport(createBelvaDorReportResponse.getReportId()).repeatWhen(RepeatDelayMapper.INSTANCE).takeUntil(new ReportPollPredicate<>(this)).filter(ReportCompletedPredicate.INSTANCE).firstOrError();
    }

    public ReportPollFunction(HistoryFragment historyController, long j) {
        this.$service = historyController;
        this.$deadlineMillis = j;
    }
}
