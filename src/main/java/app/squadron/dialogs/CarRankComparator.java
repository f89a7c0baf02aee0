/*
 * Sorts InsuranceItem objects by updatedAt, largest first, because the arguments are swapped; null
 * values go last.
 */
package app.squadron.dialogs;

import app.squadron.handlers.InsuranceItem;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class CarRankComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T t1, T t2) {
        return ComparisonsKt.compareValues(((InsuranceItem)t2).updatedAt, ((InsuranceItem)t1).updatedAt);
    }
}
