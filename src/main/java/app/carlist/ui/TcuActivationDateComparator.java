/*
 * Compares CarListItem values by tcuActivationDate alone.
 */
package app.carlist.ui;

import app.squadron.ui.CarListItem;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Newest activation date first.
public final class TcuActivationDateComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        // The arguments are swapped to reverse the order; because compareValues ranks null lowest,
        // items without a date end up last.
        return ComparisonsKt.compareValues(((CarListItem) second).tcuActivationDate, ((CarListItem) first).tcuActivationDate);
    }
}
