/*
 * Wraps a comparator and breaks its ties by InsuranceItem name, ascending with null first;
 * arguments that are not InsuranceItem make the cast throw.
 */
package app.squadron.dialogs;

import app.squadron.handlers.InsuranceItem;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ThenByIdComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T t1, T t2) {
        int result = $sortProperty.compare(t1, t2);
        return result == 0 ? ComparisonsKt.compareValues(((InsuranceItem)t1).name, ((InsuranceItem)t2).name) : result;
    }

    public final Comparator $sortProperty;

    public ThenByIdComparator(Comparator sortProperty) {
        $sortProperty = sortProperty;
    }

}
