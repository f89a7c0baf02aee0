/*
 * Sorts CarListItem objects by tcuActivationDate, largest first, because the arguments are passed
 * reversed; this also puts null dates last.
 */
package app.squadron.dialogs;

import app.squadron.ui.CarListItem;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class CarComparatorFactory<T> implements Comparator<T> {

    @Override
    public final int compare(T t1, T t2) {
        return ComparisonsKt.compareValues(((CarListItem)t2).tcuActivationDate, ((CarListItem)t1).tcuActivationDate);
    }
}
