/*
 * RxJava success consumer for DiagnosticsFragment's report list. One instance is made per request,
 * so an answer that arrives late is still treated as the page it belongs to, and is either
 * appended or used in place of the list.
 */
package app.squadron.handlers;

import app.squadron.Network.response.DiagnosticsListResponse;

import java.util.Objects;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Handles one page of diagnostics; the page number and append flag are captured when the request
 * is made.
 */
public final class DiagnosticsPageConsumer implements Consumer {
    public final DiagnosticsFragment listFragment;
    public final int page;
    public final boolean appendResults;

    /**
     * Handle successful response from server
     */
    @Override
    public final void accept(Object props) {
        DiagnosticsFragment fragment = listFragment;
        int page = this.page;
        boolean appendResults = this.appendResults;

        DiagnosticsListResponse response = (DiagnosticsListResponse) props;
        // A null fragment throws NullPointerException here, before any view is touched.
        Objects.requireNonNull(fragment);
        // The empty state is shown only when the first page is empty; an empty later page still
        // goes to showReports.
        if (response.getData().isEmpty() && page == 0) {
            fragment.showEmptyState(true);
            fragment.refreshLayout.setRefreshing(false);
        } else {
            // Here the refresh indicator is not stopped, so showReports has to stop it.
            fragment.showReports(response.getData(), appendResults, page);
        }
    }

    /**
     * page 0 is the only value that accept treats as a first page; appendResults is passed through
     * unchanged to showReports.
     */
    public DiagnosticsPageConsumer(DiagnosticsFragment listFragment, int page, boolean appendResults) {
        this.listFragment = listFragment;
        this.page = page;
        this.appendResults = appendResults;
    }
}
