/*
 * Wraps another comparator and falls back to ordering CarListItem entries by carName when the
 * wrapped one calls them equal.
 */
package app.carlist.ui;

import app.squadron.ui.CarListItem;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class CarNameTieBreakComparator<T> implements Comparator<T> {

    public final Comparator primary;

    public CarNameTieBreakComparator(Comparator comparator) {
        this.primary = comparator;
    }

    @Override
    public final int compare(T first, T second) {
        int compare = this.primary.compare(first, second);
        // compareValues ranks null lowest, so on a tie an item with no carName sorts ahead of
        // named ones.
        return compare == 0 ? ComparisonsKt.compareValues(((CarListItem) first).carName, ((CarListItem) second).carName) : compare;
    }
}
