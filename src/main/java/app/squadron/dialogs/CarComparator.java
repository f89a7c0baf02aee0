/*
 * Orders car list items by a given comparator and breaks ties by carName ascending, with Kotlin's
 * compareValues placing a null name first.
 */
package app.squadron.dialogs;

import app.squadron.ui.CarListItem;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class CarComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T t1, T t2) {
        int result = this.$sortProperty.compare(t1, t2);
        // Both arguments must be CarListItem, or the cast throws ClassCastException.
        return result == 0 ? ComparisonsKt.compareValues(((CarListItem)t1).carName, ((CarListItem)t2).carName) : result;
    }

    public final Comparator $sortProperty;

    public CarComparator(Comparator sortProperty) {
        $sortProperty = sortProperty;
    }

}
