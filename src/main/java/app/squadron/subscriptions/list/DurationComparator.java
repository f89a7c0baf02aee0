/*
 * Orders SubscriptionsTypesResponse values by getDuration() ascending, so durations 12, 1 and 6
 * sort as 1, 6, 12.
 */
package app.squadron.subscriptions.list;

import app.squadron.Network.response.SubscriptionsTypesResponse;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class DurationComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        return ComparisonsKt.compareValues(((SubscriptionsTypesResponse) first).getDuration(), ((SubscriptionsTypesResponse) second).getDuration());
    }
}
